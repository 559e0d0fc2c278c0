/*
 * Shows a privacy-policy consent screen before the game starts and keeps the answer as a stored
 * boolean. onCreate reads that flag: if consent was already given it goes straight to
 * GameActivity, otherwise it fills the text view with clickable policy links and routes both
 * buttons to onClick. Confirming stores true and opens the game, while rejecting stores false and
 * ends the process. getClickableSpan builds the links through SetSpannableString, which finds link
 * positions with GetAuthorityLinkIndexs.
 */
package com.tencent.tmgp.dfm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionActivity extends Activity implements View.OnClickListener {
	private LinearLayout policyDetailLayout;
	private static final String LAST_CHECK_PERMISSION_TIME = "last_check_permission_time";
	private static final String PERMISSION_PRIVATE_LABEL = "itop_permission_private_state";
	private static final Set<String> mPermissions = new HashSet<String>(1);
	/**
	 * One shared helper handles both the stored consent flag and the full-screen setup.
	 */
	private static final PreferencesUtilsLibrary mPreferencesUtil = new PreferencesUtilsLibrary();
	private int confirmClickTime = 0;

	/**
	 * Hides the consent panel, starts GameActivity and finishes this screen, and the zero
	 * transition animations make the switch without a visible effect.
	 */
	private void OnOpenGameActivity(final boolean bResult){
		
		RelativeLayout rRelativeLayout = findViewById(R.id.dfm_policy_content_relative);
		rRelativeLayout.setVisibility(View.GONE);
	    Intent intent = new Intent(PermissionActivity.this, GameActivity.class);
	    startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
		
	}

	private void SetSpannableString(SpannableStringBuilder style, String totalText, String urlText, String excludeText,
			final String urlValue) {

		// One span is added at each returned start index and covers urlText.length() characters,
		// so every kept occurrence of the label opens the same URL.
		List<Integer> indexList = GetAuthorityLinkIndexs(totalText, urlText, excludeText);
		for (int i = 0; i < indexList.size(); i++) {
			int index = indexList.get(i);
			style.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openUrlInBrowser(urlValue);
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.authority_url));
					ds.setUnderlineText(true);
				}
			}, index, index + urlText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Turns four label strings inside the consent text into links, each opening the URL from its
	 * own string resource.
	 */
	private SpannableStringBuilder getClickableSpan() {
		String _totalText = getResources().getString(R.string.dfm_authority_content);
		String _szTextTermsofUse = getResources().getString(R.string.dfm_authority_content_terms_of_use);
		String _szTextPrivacy = getResources().getString(R.string.dfm_authority_content_privacy_policy);
		String _szTextChildPrivacy = getResources().getString(R.string.dfm_authority_content_child_privacy_policy);
		String _szTextSDKPrivacy = getResources().getString(R.string.dfm_authority_content_sdk_privacy_policy);

		SpannableStringBuilder style = new SpannableStringBuilder(_totalText);
		SetSpannableString(style, _totalText, _szTextTermsofUse, "",
				getResources().getString(R.string.dfm_authority_url_terms_of_use));

		// Occurrences inside the child privacy policy text are excluded from the privacy policy link
		SetSpannableString(style, _totalText, _szTextPrivacy, _szTextChildPrivacy,
				getResources().getString(R.string.dfm_authority_url_privacy_policy));

		SetSpannableString(style, _totalText, _szTextChildPrivacy, "",
				getResources().getString(R.string.dfm_authority_url_child_privacy_policy));

		SetSpannableString(style, _totalText, _szTextSDKPrivacy, "",
				getResources().getString(R.string.dfm_authority_url_sdk_privacy_policy));

		// Applies a normal style over a fixed character range; the offsets are constants and do
		// not follow changes to the string resources.
		style.setSpan(new StyleSpan(Typeface.NORMAL), 58, 115, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	private void openUrlInBrowser(String url) {
		// ACTION_VIEW with a parsed URI lets the system choose an app that handles the link.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Returns the start indexes of non-overlapping occurrences of subStr in allStr, dropping any
	 * that begin inside an occurrence of filterStr. Example: in "Privacy Policy and Child Privacy
	 * Policy", with subStr "Privacy Policy" and filterStr "Child Privacy Policy", the matches are
	 * at 0 and 25. The filter match spans 19 to 38, so only 0 is kept.
	 */
	public List<Integer> GetAuthorityLinkIndexs(String allStr, String subStr, String filterStr) {
		List<Integer> indexList = new ArrayList<Integer>();
		List<Integer> filterList = null;
		if (!filterStr.isEmpty()) {
			// The recursive call uses an empty filter, so it collects every occurrence of
			// filterStr.
			filterList = GetAuthorityLinkIndexs(allStr, filterStr, "");
		}
		int index = allStr.indexOf(subStr);
		while (index != -1) {
			if (filterList != null) {
				boolean bFilter = false;
				for (int i = 0; i < filterList.size(); i++) {
					int filterIndex = filterList.get(i);
					// The check is half-open: a match is dropped when it starts at or after the
					// filter start and before the filter end.
					if (index >= filterIndex && index < filterIndex + filterStr.length()) {
						bFilter = true;
						break;
					}
				}
				if (!bFilter) {
					indexList.add(index);
				}
			} else {
				indexList.add(index);
			}
			// The search resumes after the whole match, so overlapping matches are skipped; for
			// example, "aa" in "aaa" gives only index 0.
			index = allStr.indexOf(subStr, index + subStr.length());
		}
		return indexList;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dfm_policy_reject_btn) {
			// Storing false keeps the consent screen in place for the next launch. Then the task
			// moves to the back and the process exits.
			mPreferencesUtil.putBoolean(getApplicationContext(), PERMISSION_PRIVATE_LABEL, false);
			moveTaskToBack(true);
			System.exit(1);
		} else if (id == R.id.dfm_policy_confirm_btn) {
			// Storing true makes later launches skip this screen in onCreate.
			mPreferencesUtil.putBoolean(getApplicationContext(), PERMISSION_PRIVATE_LABEL, true);
			OnOpenGameActivity(true);
		}
    }

	/**
	 * Passes span taps to the wrapped listener and draws the text in the link colour without an
	 * underline.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener li) {
			mListener = li;
		}
	
		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.authority_url));
			ds.setUnderlineText(false);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		
		mPreferencesUtil.SetFullScreen(PermissionActivity.this);
		
		// The flag defaults to false, so the consent panel shows whenever no answer has been
		// stored yet.
		boolean isPrivacy = mPreferencesUtil.getBoolean(getApplicationContext(), PERMISSION_PRIVATE_LABEL, false);
		RelativeLayout rRelativeLayout = findViewById(R.id.dfm_policy_content_relative);
		policyDetailLayout = findViewById(R.id.dfm_policy_authority_layout);

		if (isPrivacy) {
			rRelativeLayout.setVisibility(View.INVISIBLE);
			OnOpenGameActivity(false);
		} else {
			rRelativeLayout.setVisibility(View.VISIBLE);
			TextView mTvContent = findViewById(R.id.dfm_policy_content_tv);
			mTvContent.setText(getClickableSpan());
			mTvContent.setTextColor(Color.parseColor("#CCEAEBEB"));
			// ClickableSpans only get taps with LinkMovementMethod set, and the transparent
			// highlight hides the pressed background.
			mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
			mTvContent.setHighlightColor(Color.TRANSPARENT);

			Button mBtnDeny = findViewById(R.id.dfm_policy_reject_btn);
			mBtnDeny.setOnClickListener(this);
			Button mBtnAgree = findViewById(R.id.dfm_policy_confirm_btn);
			mBtnAgree.setOnClickListener(this);
		}
	}
}
