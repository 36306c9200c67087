package com.almero.app.autowakeup;

public final class R {
    public static final class anim {
        public static final int autowakeup_enter=0x7f040000;
        public static final int autowakeup_exit=0x7f040001;
        public static final int noti_icon_bounce=0x7f040002;
        public static final int noti_icon_shake=0x7f040003;
        public static final int noti_info_left_enter=0x7f040004;
        public static final int noti_info_scale_enter=0x7f040005;
        public static final int noti_info_top_enter=0x7f040006;
    }
    public static final class attr {
        public static final int allowScaling=0x7f01000d;
        public static final int alwaysTrackFinger=0x7f010009;
        public static final int feedbackCount=0x7f010008;
        public static final int firstItemOffset=0x7f01000a;
        public static final int glowRadius=0x7f010006;
        public static final int gravity=0x7f01000c;
        public static final int handleDrawable=0x7f010001;
        public static final int innerRadius=0x7f010005;
        public static final int magneticTargets=0x7f01000b;
        public static final int outerRadius=0x7f010003;
        public static final int outerRingDrawable=0x7f010002;
        public static final int pointDrawable=0x7f010004;
        public static final int snapMargin=0x7f010007;
        public static final int targetDrawables=0x7f010000;
        public static final int vibrationDuration=0x7f01000e;
    }
    public static final class color {
    	public static final int clock_white=0x7f050000;
        
        public static final int icon_bg_color=0x7f050001;
        
        public static final int text_def_color=0x7f050002;
        
        public static final int noti_icon_missed_count_text_color=0x7f050003;
       
        public static final int noti_info_text_title_color=0x7f050004;
       
        public static final int noti_info_text_subtext_color=0x7f050005;
    }
    public static final class dimen {
        public static final int arrow_length_large=0x7f06001f;
        public static final int arrow_length_small=0x7f060020;
    	public static final int clock_font_size=0x7f060010;
    	public static final int clock_margin_top=0x7f060011;
        public static final int date_font_size=0x7f060013;
        public static final int date_margin_top=0x7f060012;
        public static final int noti_icon_bg_h=0x7f060001;
        public static final int noti_icon_bg_margin_top=0x7f060002;
        public static final int noti_icon_bg_w=0x7f060000;
        public static final int noti_icon_gap_left=0x7f060005;
        public static final int noti_icon_gap_right=0x7f060006;
        public static final int noti_icon_margin_top=0x7f060004;
        public static final int noti_icon_missed_count_h=0x7f060007;
        public static final int noti_icon_missed_count_padding=0x7f060009;
        public static final int noti_icon_missed_count_text_size=0x7f060008;
        public static final int noti_icon_w=0x7f060003;
        
        public static final int noti_info_height=0x7f06000a;
        public static final int noti_info_margin_top=0x7f06000b;
        public static final int noti_info_text_subtext_size=0x7f06000d;
        public static final int noti_info_text_title_size=0x7f06000c;
        public static final int notification_max_height=0x7f06000f;
        public static final int notification_min_height=0x7f06000e;
        public static final int unlock_icon_bg_margin_top=0x7f060016;
        public static final int unlock_icon_bg_w=0x7f060015;
        public static final int unlock_icon_key_body_h=0x7f06001c;
        public static final int unlock_icon_key_body_left=0x7f06001e;
        public static final int unlock_icon_key_body_top=0x7f06001d;
        public static final int unlock_icon_key_body_w=0x7f06001b;
        public static final int unlock_icon_key_head_h=0x7f060018;
        public static final int unlock_icon_key_head_left=0x7f06001a;
        public static final int unlock_icon_key_head_top=0x7f060019;
        public static final int unlock_icon_key_head_w=0x7f060017;
        public static final int unlock_icon_w=0x7f060014;
    }
    public static final class drawable {
        public static final int auto_wake_up_gradient_bg=0x7f020000;
        public static final int auto_wake_up_gradient_bg2=0x7f020001;
        public static final int auto_wake_up_gradient_bg3=0x7f020002;
        public static final int auto_wake_up_gradient_bg4=0x7f020003;
        public static final int auto_wake_up_gradient_bg5=0x7f020004;
        public static final int background=0x7f020005;
        public static final int background2=0x7f020006;
        public static final int background3=0x7f020007;
        public static final int background4=0x7f020008;
        public static final int background5=0x7f020009;
        public static final int general_app_icon=0x7f02000a;
        public static final int ic_launcher=0x7f02000b;
        public static final int icon_border=0x7f02000c;
        public static final int key_body=0x7f02000d;
        public static final int key_head_1=0x7f02000e;
        public static final int key_head_10=0x7f02000f;
        public static final int key_head_11=0x7f020010;
        public static final int key_head_12=0x7f020011;
        public static final int key_head_13=0x7f020012;
        public static final int key_head_14=0x7f020013;
        public static final int key_head_15=0x7f020014;
        public static final int key_head_16=0x7f020015;
        public static final int key_head_17=0x7f020016;
        public static final int key_head_18=0x7f020017;
        public static final int key_head_19=0x7f020018;
        public static final int key_head_2=0x7f020019;
        public static final int key_head_20=0x7f02001a;
        public static final int key_head_21=0x7f02001b;
        public static final int key_head_22=0x7f02001c;
        public static final int key_head_23=0x7f02001d;
        public static final int key_head_24=0x7f02001e;
        public static final int key_head_25=0x7f02001f;
        public static final int key_head_26=0x7f020020;
        public static final int key_head_27=0x7f020021;
        public static final int key_head_28=0x7f020022;
        public static final int key_head_29=0x7f020023;
        public static final int key_head_3=0x7f020024;
        public static final int key_head_30=0x7f020025;
        public static final int key_head_31=0x7f020026;
        public static final int key_head_32=0x7f020027;
        public static final int key_head_33=0x7f020028;
        public static final int key_head_4=0x7f020029;
        public static final int key_head_5=0x7f02002a;
        public static final int key_head_6=0x7f02002b;
        public static final int key_head_7=0x7f02002c;
        public static final int key_head_8=0x7f02002d;
        public static final int key_head_9=0x7f02002e;
        public static final int notification_bg=0x7f02002f;
        public static final int notification_bg_normal=0x7f020030;
        public static final int notification_bg_normal_pressed=0x7f020031;
        public static final int notification_icon=0x7f020032;
        public static final int notification_item_background_color_pressed=0x7f020045;
        public static final int notification_item_background_legacy_color=0x7f020044;
        public static final int notification_row_legacy_bg=0x7f020033;
        public static final int shortcut_icon_line_w_alarm=0x7f020034;
        public static final int shortcut_icon_line_w_appsplay=0x7f020035;
        public static final int shortcut_icon_line_w_email=0x7f020036;
        public static final int shortcut_icon_line_w_gmail=0x7f020037;
        public static final int shortcut_icon_line_w_message=0x7f020038;
        public static final int shortcut_icon_line_w_phone=0x7f020039;
        public static final int shortcut_icon_line_w_playstore=0x7f02003a;
        public static final int shortcut_icon_line_w_vaccine=0x7f02003b;
        public static final int stat_sys_battery_0=0x7f02003c;
        public static final int stat_sys_battery_5=0x7f02003d;
        public static final int stat_sys_battery_charge_anim_0=0x7f02003e;
        public static final int stat_sys_battery_charge_anim_5=0x7f02003f;
        public static final int wake_up_motion_line_height=0x7f020040;
        public static final int wake_up_motion_line_width=0x7f020041;
        public static final int wake_up_shortcut_icon_noti_bg=0x7f020042;
        public static final int wakeup_lock_quadrangle=0x7f020043;
    }
    public static final class id {
        public static final int adaptive=0x7f0a000a;
        public static final int background=0x7f0a0001;
        public static final int battery=0x7f0a000f;
        public static final int clock=0x7f0a000e;
        public static final int date=0x7f0a0010;
        public static final int divider=0x7f0a0008;
        public static final int noti_icon_1=0x7f0a0003;
        public static final int noti_icon_2=0x7f0a0004;
        public static final int noti_icon_3=0x7f0a0005;
        public static final int noti_icon_4=0x7f0a0006;
        public static final int noti_icon_5=0x7f0a0007;
        public static final int noti_icon_unlock=0x7f0a0011;
        public static final int noti_info=0x7f0a0009;
        public static final int noti_info_subtitle=0x7f0a000c;
        public static final int noti_info_time=0x7f0a000d;
        public static final int noti_info_title=0x7f0a000b;
        public static final int notification_icon_container=0x7f0a0002;
        public static final int root=0x7f0a0000;
    }
    public static final class integer {
        public static final int autowakeup_gravity=0x7f070000;
        public static final int glowpad_rotation_offset=0x7f070001;
    }
    public static final class layout {
        public static final int autowakeup_main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int date_format=0x7f080005;
        public static final int hours_format=0x7f080004;
        public static final int hours_format_h=0x7f080002;
        public static final int hours_format_m=0x7f080003;
        public static final int time_seperator=0x7f080001;
        public static final int secret_contacts_noti_string1=0x7f080006;
        public static final int secret_contacts_noti_string2=0x7f080007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int style_clock=0x7f090002;
        public static final int style_icon=0x7f090003;
        public static final int style_count=0x7f090004;
        public static final int Animation_AutoWakeup=0x7f090005;
    }
    public static final class styleable {
        public static final int[] GlowPadView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        public static final int GlowPadView_allowScaling = 13;
        
        public static final int GlowPadView_alwaysTrackFinger = 9;
        
        public static final int GlowPadView_feedbackCount = 8;
        
        public static final int GlowPadView_firstItemOffset = 10;
        
        public static final int GlowPadView_glowRadius = 6;
        
        public static final int GlowPadView_gravity = 12;
        
        public static final int GlowPadView_handleDrawable = 1;
        
        public static final int GlowPadView_innerRadius = 5;
        
        public static final int GlowPadView_magneticTargets = 11;
        
        public static final int GlowPadView_outerRadius = 3;
        
        public static final int GlowPadView_outerRingDrawable = 2;
        
        public static final int GlowPadView_pointDrawable = 4;
        
        public static final int GlowPadView_snapMargin = 7;
        
        public static final int GlowPadView_targetDrawables = 0;
        
        public static final int GlowPadView_vibrationDuration = 14;
    }
}
