package com.samsung.android.sdk.b2b.samples.appcontrol;

public final class R {
    public static final class color {
        public static final int black=0x7f070025;
        public static final int branding_color=0x7f070026;
        public static final int button_text_disabled=0x7f070022;
        public static final int screen_background=0x7f070023;
        public static final int text_heading=0x7f070021;
        public static final int white=0x7f070024;
    }
    public static final class drawable {
        public static final int ab_bottom_solid_sa_container=0x7f020000;
        public static final int ab_solid_sa_container=0x7f020001;
        public static final int ab_stacked_solid_sa_container=0x7f020002;
        public static final int branding_button_selector=0x7f020035;
        public static final int branding_label_selector=0x7f020036;
        public static final int branding_rounded_button_bg_s=0x7f020037;
        public static final int branding_rounded_button_bg_u=0x7f020038;
        public static final int btn_cab_done_default_sa_container=0x7f020039;
        public static final int btn_cab_done_focused_sa_container=0x7f02003a;
        public static final int btn_cab_done_pressed_sa_container=0x7f02003b;
        public static final int btn_cab_done_sa_container=0x7f02003c;
        public static final int button_disabled=0x7f020053;
        public static final int cab_background_bottom_sa_container=0x7f02005c;
        public static final int cab_background_top_sa_container=0x7f02005d;
        public static final int icon=0x7f0200f6;
        public static final int knox_icon=0x7f020107;
        public static final int list_focused_sa_container=0x7f02010a;
        public static final int list_pressed_sa_container=0x7f02010d;
        public static final int menu_dropdown_panel_sa_container=0x7f02011e;
        public static final int progress_bg_sa_container=0x7f02015a;
        public static final int progress_horizontal_sa_container=0x7f02015b;
        public static final int progress_primary_sa_container=0x7f02015c;
        public static final int progress_secondary_sa_container=0x7f02015d;
        public static final int round_rect=0x7f02017b;
        public static final int selectable_background_sa_container=0x7f02018b;
        public static final int spinner_ab_default_sa_container=0x7f0201a7;
        public static final int spinner_ab_disabled_sa_container=0x7f0201a8;
        public static final int spinner_ab_focused_sa_container=0x7f0201a9;
        public static final int spinner_ab_pressed_sa_container=0x7f0201aa;
        public static final int spinner_background_ab_sa_container=0x7f0201ab;
        public static final int tab_indicator_ab_sa_container=0x7f0201b5;
        public static final int tab_selected_focused_sa_container=0x7f0201b6;
        public static final int tab_selected_pressed_sa_container=0x7f0201b7;
        public static final int tab_selected_sa_container=0x7f0201b8;
        public static final int tab_unselected_focused_sa_container=0x7f0201b9;
        public static final int tab_unselected_pressed_sa_container=0x7f0201ba;
    }
    public static final class id {
        public static final int aboutappinfo=0x7f0f000d;
        public static final int action_about_app=0x7f0f0218;
        public static final int action_disable_admin=0x7f0f021a;
        public static final int admin_license_activation_btn_activate_elm=0x7f0f0124;
        public static final int admin_license_activation_ll_admin=0x7f0f011f;
        public static final int admin_license_activation_ll_license=0x7f0f0122;
        public static final int admin_license_activation_txv_license_heading=0x7f0f0123;
        public static final int appname=0x7f0f000a;
        public static final int buttonAdmin=0x7f0f0121;
        public static final int device_admin_heading=0x7f0f0120;
        public static final int knox_logo=0x7f0f0009;
        public static final int not_supported_notification=0x7f0f0125;
        public static final int sdkversioninfo=0x7f0f000c;
        public static final int versioninfo=0x7f0f000b;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int admin_license_activation=0x7f03002e;
        public static final int main=0x7f03005c;
    }
    public static final class menu {
        public static final int about_app=0x7f0e0000;
        public static final int main=0x7f0e0003;
    }
    public static final class string {
        public static final int SDK_version=0x7f0c0055;
        public static final int about_app=0x7f0c0022;
        public static final int activate_elm=0x7f0c0041;
        public static final int admin_activity_not_found=0x7f0c0057;
        public static final int alert_camera=0x7f0c005a;
        public static final int android_browser=0x7f0c002d;
        public static final int android_market=0x7f0c002e;
        public static final int app_desc=0x7f0c0056;
        public static final int app_name=0x7f0c0000;
        public static final int app_name_display=0x7f0c0053;
        public static final int app_version=0x7f0c0054;
        public static final int apps_enables=0x7f0c0027;
        public static final int camera=0x7f0c0030;
        public static final int default_pkg_name=0x7f0c0028;
        public static final int device_admin_disabled=0x7f0c003f;
        public static final int device_admin_enabled=0x7f0c003e;
        public static final int device_admin_heading=0x7f0c003b;
        public static final int disable=0x7f0c0038;
        public static final int disable_admin=0x7f0c003d;
        public static final int disable_admin_confirmation=0x7f0c0042;
        public static final int disabled=0x7f0c003a;
        public static final int elm_activated_succesfully=0x7f0c0043;
        public static final int enable=0x7f0c0037;
        public static final int enable_admin=0x7f0c003c;
        public static final int enabled=0x7f0c0039;
        public static final int enabling_failed=0x7f0c0026;
        public static final int enabling_success=0x7f0c0024;
        public static final int err_enabledapplist_is_null=0x7f0c002c;
        public static final int err_internal=0x7f0c0046;
        public static final int err_internal_server=0x7f0c0047;
        public static final int err_invalid_package_name=0x7f0c0049;
        public static final int err_licence_invalid_license=0x7f0c0048;
        public static final int err_licence_terminated=0x7f0c004a;
        public static final int err_network_disconnected=0x7f0c004b;
        public static final int err_network_general=0x7f0c004c;
        public static final int err_no_disabled_app=0x7f0c002b;
        public static final int err_no_enabled_app=0x7f0c002a;
        public static final int err_not_current_date=0x7f0c004e;
        public static final int err_null_params=0x7f0c004f;
        public static final int err_pkg_not_installed=0x7f0c0029;
        public static final int err_unknown=0x7f0c004d;
        public static final int err_user_disagrees_license_agreement=0x7f0c0050;
        public static final int fail=0x7f0c0025;
        public static final int insert_elm_key=0x7f0c0044;
        public static final int insert_elm_key_heading=0x7f0c0045;
        public static final int license_activation=0x7f0c0040;
        public static final int non_owner_admin_removal_exception=0x7f0c0058;
        public static final int not_supported_sdk=0x7f0c0051;
        public static final int ok=0x7f0c0052;
        public static final int pkg_name=0x7f0c0033;
        public static final int security_exception=0x7f0c0059;
        public static final int show_all_disabled_apps=0x7f0c0036;
        public static final int show_disabled_app_list=0x7f0c0035;
        public static final int show_enabled_app_list=0x7f0c0034;
        public static final int success=0x7f0c0023;
        public static final int title_activity_home=0x7f0c0021;
        public static final int voice_dialer=0x7f0c002f;
        public static final int wifi=0x7f0c0031;
        public static final int youtube=0x7f0c0032;
    }
    public static final class style {
        public static final int ActionBarTabStyle_Sa_container=0x7f0b000c;
        public static final int ActionBar_Solid_Sa_container=0x7f0b0008;
        public static final int ActionBar_TitleTextStyle=0x7f0b0009;
        public static final int ActionButton_CloseMode_Sa_container=0x7f0b000f;
        public static final int DropDownListView_Sa_container=0x7f0b000b;
        public static final int DropDownNav_Sa_container=0x7f0b000d;
        public static final int PopupMenu_Sa_container=0x7f0b000a;
        public static final int ProgressBar_Sa_container=0x7f0b000e;
        public static final int Theme_Sa_container=0x7f0b0007;
        public static final int Theme_Sa_container_Widget=0x7f0b0010;
    }
    public static final class xml {
        public static final int enterprise_device_admin=0x7f050000;
    }
}
