package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 0x7f04002e;
        public static int font = 0x7f0400e3;
        public static int fontProviderAuthority = 0x7f0400e5;
        public static int fontProviderCerts = 0x7f0400e6;
        public static int fontProviderFetchStrategy = 0x7f0400e8;
        public static int fontProviderFetchTimeout = 0x7f0400e9;
        public static int fontProviderPackage = 0x7f0400ea;
        public static int fontProviderQuery = 0x7f0400eb;
        public static int fontStyle = 0x7f0400ed;
        public static int fontVariationSettings = 0x7f0400ee;
        public static int fontWeight = 0x7f0400ef;
        public static int ttcIndex = 0x7f04026c;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 0x7f060065;
        public static int notification_icon_bg_color = 0x7f060066;
        public static int ripple_material_light = 0x7f060071;
        public static int secondary_text_default_material_light = 0x7f060073;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 0x7f070056;
        public static int compat_button_inset_vertical_material = 0x7f070057;
        public static int compat_button_padding_horizontal_material = 0x7f070058;
        public static int compat_button_padding_vertical_material = 0x7f070059;
        public static int compat_control_corner_material = 0x7f07005a;
        public static int compat_notification_large_icon_max_height = 0x7f07005b;
        public static int compat_notification_large_icon_max_width = 0x7f07005c;
        public static int notification_action_icon_size = 0x7f070093;
        public static int notification_action_text_size = 0x7f070094;
        public static int notification_big_circle_margin = 0x7f070095;
        public static int notification_content_margin_start = 0x7f070096;
        public static int notification_large_icon_height = 0x7f070097;
        public static int notification_large_icon_width = 0x7f070098;
        public static int notification_main_column_padding_top = 0x7f070099;
        public static int notification_media_narrow_margin = 0x7f07009a;
        public static int notification_right_icon_size = 0x7f07009b;
        public static int notification_right_side_padding_top = 0x7f07009c;
        public static int notification_small_icon_background_padding = 0x7f07009d;
        public static int notification_small_icon_size_as_large = 0x7f07009e;
        public static int notification_subtext_size = 0x7f07009f;
        public static int notification_top_pad = 0x7f0700a0;
        public static int notification_top_pad_large_text = 0x7f0700a1;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 0x7f08009e;
        public static int notification_bg = 0x7f08009f;
        public static int notification_bg_low = 0x7f0800a0;
        public static int notification_bg_low_normal = 0x7f0800a1;
        public static int notification_bg_low_pressed = 0x7f0800a2;
        public static int notification_bg_normal = 0x7f0800a3;
        public static int notification_bg_normal_pressed = 0x7f0800a4;
        public static int notification_icon_background = 0x7f0800a5;
        public static int notification_template_icon_bg = 0x7f0800a7;
        public static int notification_template_icon_low_bg = 0x7f0800a8;
        public static int notification_tile_bg = 0x7f0800a9;
        public static int notify_panel_notification_icon_bg = 0x7f0800aa;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 0x7f090043;
        public static int action_divider = 0x7f090045;
        public static int action_image = 0x7f090046;
        public static int action_text = 0x7f09004c;
        public static int actions = 0x7f09004d;
        public static int async = 0x7f090070;
        public static int blocking = 0x7f09007d;
        public static int chronometer = 0x7f0900ac;
        public static int forever = 0x7f0900f3;
        public static int icon = 0x7f090108;
        public static int icon_group = 0x7f090109;
        public static int info = 0x7f090111;
        public static int italic = 0x7f090114;
        public static int line1 = 0x7f09012a;
        public static int line3 = 0x7f09012b;
        public static int normal = 0x7f090154;
        public static int notification_background = 0x7f090159;
        public static int notification_main_column = 0x7f09015a;
        public static int notification_main_column_container = 0x7f09015b;
        public static int right_icon = 0x7f090183;
        public static int right_side = 0x7f090184;
        public static int tag_transition_group = 0x7f0901d7;
        public static int tag_unhandled_key_event_manager = 0x7f0901d8;
        public static int tag_unhandled_key_listeners = 0x7f0901d9;
        public static int text = 0x7f0901db;
        public static int text2 = 0x7f0901dc;
        public static int time = 0x7f0901e9;
        public static int title = 0x7f0901ec;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 0x7f0a0005;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 0x7f0c0049;
        public static int notification_action_tombstone = 0x7f0c004a;
        public static int notification_template_custom_big = 0x7f0c004b;
        public static int notification_template_icon_group = 0x7f0c004c;
        public static int notification_template_part_chronometer = 0x7f0c004d;
        public static int notification_template_part_time = 0x7f0c004e;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 0x7f0e00d3;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 0x7f0f0107;
        public static int TextAppearance_Compat_Notification_Info = 0x7f0f0108;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f0f0109;
        public static int TextAppearance_Compat_Notification_Time = 0x7f0f010a;
        public static int TextAppearance_Compat_Notification_Title = 0x7f0f010b;
        public static int Widget_Compat_NotificationActionContainer = 0x7f0f0179;
        public static int Widget_Compat_NotificationActionText = 0x7f0f017a;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 0x00000003;
        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_android_color = 0x00000000;
        public static int ColorStateListItem_android_lStar = 0x00000002;
        public static int ColorStateListItem_lStar = 0x00000004;
        public static int FontFamilyFont_android_font = 0x00000000;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamily_fontProviderAuthority = 0x00000000;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFallbackQuery = 0x00000002;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000003;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000004;
        public static int FontFamily_fontProviderPackage = 0x00000005;
        public static int FontFamily_fontProviderQuery = 0x00000006;
        public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;
        public static int GradientColorItem_android_color = 0x00000000;
        public static int GradientColorItem_android_offset = 0x00000001;
        public static int GradientColor_android_centerColor = 0x00000007;
        public static int GradientColor_android_centerX = 0x00000003;
        public static int GradientColor_android_centerY = 0x00000004;
        public static int GradientColor_android_endColor = 0x00000001;
        public static int GradientColor_android_endX = 0x0000000a;
        public static int GradientColor_android_endY = 0x0000000b;
        public static int GradientColor_android_gradientRadius = 0x00000005;
        public static int GradientColor_android_startColor = 0x00000000;
        public static int GradientColor_android_startX = 0x00000008;
        public static int GradientColor_android_startY = 0x00000009;
        public static int GradientColor_android_tileMode = 0x00000006;
        public static int GradientColor_android_type = 0x00000002;
        public static int[] ColorStateListItem = {
                0x010101a5, 0x0101031f, 0x01010647, 0x7f04002e,
                0x7f040116
        };
        public static int[] FontFamily = {
                0x7f0400e5, 0x7f0400e6, 0x7f0400e7, 0x7f0400e8,
                0x7f0400e9, 0x7f0400ea, 0x7f0400eb, 0x7f0400ec
        };
        public static int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f0400e3, 0x7f0400ed, 0x7f0400ee,
                0x7f0400ef, 0x7f04026c
        };
        public static int[] GradientColor = {
                0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
                0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
                0x01010510, 0x01010511, 0x01010512, 0x01010513
        };
        public static int[] GradientColorItem = {0x010101a5,
                0x01010514};

        private styleable() {
        }
    }
}
