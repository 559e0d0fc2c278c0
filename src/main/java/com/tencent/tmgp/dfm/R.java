package com.tencent.tmgp.dfm;

public final class R {
    private R() {}

    public static final class anim {
        public static int noaction=2130772018;
        public static int unipay_anim_in_from_left=2130772021;
        public static int unipay_anim_in_from_right=2130772022;
        public static int unipay_anim_out_to_left=2130772023;
        public static int unipay_anim_out_to_right=2130772024;
        private anim() {}
    }

    public static final class color {
        public static int authority_content=2131034140;
        public static int authority_url=2131034141;
        public static int black=2131034146;
        public static int purple_200=2131034230;
        public static int purple_500=2131034231;
        public static int purple_700=2131034232;
        public static int teal_200=2131034324;
        public static int teal_700=2131034325;
        public static int white=2131034334;
        private color() {}
    }

    public static final class dimen {
        public static int dfm_policy_button_text_size=2131099733;
        public static int dfm_policy_small_button_height=2131099734;
        public static int dfm_policy_small_button_width=2131099735;
        private dimen() {}
    }

    public static final class drawable {
        public static int authority_split=2131165269;
        public static int dfm_policy_bg=2131165277;
        public static int dfm_policy_confirm_btn=2131165278;
        public static int dfm_policy_confirm_button_selector=2131165279;
        public static int dfm_policy_other_button_selector=2131165280;
        public static int dfm_policy_reject_btn=2131165281;
        public static int dfm_setting_privacy_file=2131165282;
        public static int dfm_setting_privacy_location=2131165283;
        public static int dfm_setting_privacy_microphone=2131165284;
        public static int disagree_btn_bg=2131165285;
        public static int disagree_btn_bg_pressed=2131165286;
        public static int downloadimageh=2131165292;
        public static int ic_launcher_background=2131165297;
        public static int ic_launcher_foreground=2131165298;
        public static int icon=2131165300;
        public static int icon_background=2131165301;
        public static int icon_clear=2131165302;
        public static int icon_foreground=2131165303;
        public static int notify_panel_notification_icon_bg=2131165354;
        public static int splashscreen_landscape=2131165366;
        public static int unipay_icon_close=2131165370;
        public static int unipay_icon_refresh=2131165371;
        public static int unipay_icon_return=2131165372;
        public static int unipay_pic_load=2131165373;
        public static int unipay_pic_tipsbg_thin=2131165374;
        private drawable() {}
    }

    public static final class id {
        public static int appIcon=2131296320;
        public static int approveCellular=2131296321;
        public static int buttonRow=2131296333;
        public static int cancelButton=2131296334;
        public static int description=2131296351;
        public static int dfm_policy_authority_layout=2131296352;
        public static int dfm_policy_btn_layout=2131296353;
        public static int dfm_policy_confirm_btn=2131296354;
        public static int dfm_policy_content_relative=2131296355;
        public static int dfm_policy_content_tv=2131296356;
        public static int dfm_policy_content_tv_detail=2131296357;
        public static int dfm_policy_reject_btn=2131296358;
        public static int dfm_policy_title_tv=2131296359;
        public static int downloaderDashboard=2131296400;
        public static int imageView2=2131296420;
        public static int imageView3=2131296421;
        public static int imageView4=2131296422;
        public static int midas_header_back=2131296439;
        public static int midas_header_close=2131296440;
        public static int midas_header_layout=2131296441;
        public static int midas_header_refresh=2131296442;
        public static int midas_header_title=2131296443;
        public static int notificationLayout=2131296481;
        public static int pauseButton=2131296487;
        public static int progressAsFraction=2131296489;
        public static int progressAsPercentage=2131296490;
        public static int progressAverageSpeed=2131296491;
        public static int progressBar=2131296492;
        public static int progressTimeRemaining=2131296493;
        public static int progress_bar=2131296494;
        public static int progress_bar_frame=2131296495;
        public static int progress_text=2131296498;
        public static int relativeLayout2=2131296505;
        public static int relativeLayout3=2131296506;
        public static int relativeLayout4=2131296507;
        public static int resumeOverCellular=2131296508;
        public static int statusText=2131296545;
        public static int textPausedParagraph1=2131296567;
        public static int textPausedParagraph2=2131296568;
        public static int textView2=2131296571;
        public static int textView3=2131296572;
        public static int textView4=2131296573;
        public static int time_remaining=2131296575;
        public static int title=2131296576;
        public static int unipay_id_LoadingTxt=2131296585;
        public static int unipay_id_ProgressDialog=2131296586;
        public static int unipay_id_WebView=2131296587;
        public static int unipay_id_webview_layout=2131296588;
        public static int unipay_progress=2131296589;
        public static int wifiSettingsButton=2131296595;
        private id() {}
    }

    public static final class layout {
        public static int activity_permission=2131427360;
        public static int downloader_progress=2131427366;
        public static int status_bar_ongoing_event_progress_bar=2131427400;
        public static int unipay_layout_activity_web=2131427402;
        public static int unipay_layout_activity_web_x5=2131427403;
        public static int unipay_layout_loadding=2131427404;
        public static int unipay_view_header=2131427405;
        private layout() {}
    }

    public static final class string {
        public static int PERM_Caption_PermRequired=2131623936;
        public static int PERM_Info_ApproveSettings=2131623937;
        public static int PERM_Info_android_permission_GET_ACCOUNTS=2131623938;
        public static int PERM_Info_android_permission_READ_EXTERNAL_STORAGE=2131623939;
        public static int PERM_Info_android_permission_WRITE_EXTERNAL_STORAGE=2131623940;
        public static int PERM_OK=2131623941;
        public static int PERM_Quit=2131623942;
        public static int PERM_Settings=2131623943;
        public static int PERM_SettingsName_android_permission_GET_ACCOUNTS=2131623944;
        public static int PERM_SettingsName_android_permission_READ_EXTERNAL_STORAGE=2131623945;
        public static int PERM_SettingsName_android_permission_WRITE_EXTERNAL_STORAGE=2131623946;
        public static int app_id=2131623986;
        public static int app_name=2131623987;
        public static int dfm_authority_content=2131623995;
        public static int dfm_authority_content_child_privacy_policy=2131623996;
        public static int dfm_authority_content_detail=2131623997;
        public static int dfm_authority_content_privacy_policy=2131623998;
        public static int dfm_authority_content_sdk_privacy_policy=2131623999;
        public static int dfm_authority_content_terms_of_use=2131624000;
        public static int dfm_authority_privacy_file=2131624001;
        public static int dfm_authority_privacy_location=2131624002;
        public static int dfm_authority_privacy_microphone=2131624003;
        public static int dfm_authority_url_child_privacy_policy=2131624004;
        public static int dfm_authority_url_privacy_policy=2131624005;
        public static int dfm_authority_url_sdk_privacy_policy=2131624006;
        public static int dfm_authority_url_terms_of_use=2131624007;
        public static int dfm_policy_layout_confirm_button_text=2131624008;
        public static int dfm_policy_layout_reject_button_text=2131624009;
        public static int dfm_policy_layout_title=2131624010;
        public static int dfm_private_layout_back_game_button_text=2131624011;
        public static int kilobytes_per_second=2131624023;
        public static int notification_download_complete=2131624066;
        public static int notification_download_failed=2131624067;
        public static int state_completed=2131624091;
        public static int state_connecting=2131624092;
        public static int state_downloading=2131624093;
        public static int state_failed=2131624094;
        public static int state_failed_cancelled=2131624095;
        public static int state_failed_fetching_url=2131624096;
        public static int state_failed_sdcard_full=2131624097;
        public static int state_failed_unlicensed=2131624098;
        public static int state_fetching_url=2131624099;
        public static int state_idle=2131624100;
        public static int state_paused_by_request=2131624101;
        public static int state_paused_network_setup_failure=2131624102;
        public static int state_paused_network_unavailable=2131624103;
        public static int state_paused_roaming=2131624104;
        public static int state_paused_sdcard_unavailable=2131624105;
        public static int state_paused_wifi_disabled=2131624106;
        public static int state_paused_wifi_unavailable=2131624107;
        public static int state_unknown=2131624108;
        public static int text_button_cancel=2131624111;
        public static int text_button_cancel_verify=2131624112;
        public static int text_button_confirm=2131624113;
        public static int text_button_pause=2131624114;
        public static int text_button_resume=2131624115;
        public static int text_button_resume_cellular=2131624116;
        public static int text_button_wifi_settings=2131624117;
        public static int text_input_type_something=2131624118;
        public static int text_paused_cellular=2131624119;
        public static int text_paused_cellular_2=2131624120;
        public static int text_validation_complete=2131624121;
        public static int text_validation_failed=2131624122;
        public static int text_verifying_download=2131624123;
        public static int time_remaining=2131624124;
        public static int time_remaining_notification=2131624125;
        private string() {}
    }

    public static final class style {
        public static int ButtonBackground=2131689636;
        public static int DFM_Policy_Confirm_Button_Small=2131689637;
        public static int DFM_Policy_Confirm_Button_Small_Size=2131689638;
        public static int DFM_Policy_Content_Window=2131689639;
        public static int DFM_Policy_Other_Button_Small=2131689640;
        public static int DFM_Policy_Title=2131689641;
        public static int NotificationText=2131689665;
        public static int NotificationTextSecondary=2131689666;
        public static int NotificationTextShadow=2131689667;
        public static int NotificationTitle=2131689668;
        public static int UE4BaseTheme=2131689790;
        public static int UE4SplashTheme=2131689791;
        public static int unipay_text=2131689902;
        public static int unipay_toast=2131689903;
        private style() {}
    }
}
