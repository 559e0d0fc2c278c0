/*
 * Checks PermissionActivity's consent screen. The policy text must carry four clickable spans,
 * each opening a VIEW intent, with the privacy and child-privacy links matched against their URL
 * strings. Agreeing must store true under itop_permission_private_state and open GameActivity,
 * both at once and on every later start. Rejecting must store false and exit with status 1, which
 * AppStart.clickCatchingExit catches and turns into text. The last test pins how
 * GetAuthorityLinkIndexs finds the link positions.
 */
package com.tencent.tmgp.dfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;



import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static boolean consent() {
        Context context = RuntimeEnvironment.getApplication();
        // A missing key reads as false, so no stored answer counts as no consent.
        return new PreferencesUtilsLibrary().getBoolean(context, "itop_permission_private_state", false);
    }

    @Test
    public void firstRunShowsFourLinksAndAgreeOpensTheGame() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        TextView content = activity.findViewById(R.id.dfm_policy_content_tv);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(4, links.length);

        String privacy = activity.getString(R.string.dfm_authority_content_privacy_policy);
        String childPrivacy = activity.getString(R.string.dfm_authority_content_child_privacy_policy);
        // Every link must open a VIEW intent, but only the two named policies have their URL
        // checked; a link is identified by comparing its span text with the string resource.
        for (ClickableSpan link : links) {
            String linkText = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(content);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            if (linkText.equals(privacy)) {
                assertEquals(activity.getString(R.string.dfm_authority_url_privacy_policy), browser.getDataString());
            } else if (linkText.equals(childPrivacy)) {
                assertEquals(activity.getString(R.string.dfm_authority_url_child_privacy_policy), browser.getDataString());
            }
        }

        activity.findViewById(R.id.dfm_policy_confirm_btn).performClick();
        assertTrue(consent());
        assertEquals(GameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The stored consent is still present in the same sandbox, so a fresh start goes straight
        // to the game.
        PermissionActivity later = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(GameActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectStoresFalseAndExits() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // Stored as true first, so the later assertFalse proves that reject wrote false rather
        // than finding no key.
        new PreferencesUtilsLibrary().putBoolean(RuntimeEnvironment.getApplication(),
                "itop_permission_private_state", true);
        assertEquals("the app exits with status 1",
                AppStart.clickCatchingExit(activity.findViewById(R.id.dfm_policy_reject_btn)));
        assertFalse(consent());
    }

    @Test
    public void linkIndexesSkipMatchesInsideTheFilter() {
        // Not set up, so onCreate does not run; a built instance is enough to call the helper.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).get();
        String all = "Privacy Policy and Child Privacy Policy";
        // "Privacy Policy" occurs at 0 and at 25, inside "Child Privacy Policy", which spans 19 to
        // 39; that filter drops 25, and an empty filter keeps both.
        assertEquals(Arrays.asList(0), activity.GetAuthorityLinkIndexs(all, "Privacy Policy", "Child Privacy Policy"));
        assertEquals(Arrays.asList(0, 25), activity.GetAuthorityLinkIndexs(all, "Privacy Policy", ""));
        // Matches never overlap, and a text that is absent gives none.
        assertEquals(Arrays.asList(0, 2), activity.GetAuthorityLinkIndexs("aaaaa", "aa", ""));
        List<Integer> none = activity.GetAuthorityLinkIndexs(all, "Terms", "");
        assertTrue(none.isEmpty());
    }
}
