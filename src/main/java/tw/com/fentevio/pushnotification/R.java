package tw.com.fentevio.pushnotification;

public final class R
{
	private R()
	{
		
	}

	public static final class styleable
	{
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

		public static final int[] FontFamily = {
            2130903390, 2130903391, 2130903392, 2130903393, 2130903394, 2130903395
        };

        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903388,
            2130903396, 2130903397, 2130903398, 2130903860
        };

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable()
		{
			
		}
	}
	
	public static final class style
	{
		public static final int TextAppearance_Compat_Notification = 2131689824;
        public static final int TextAppearance_Compat_Notification_Info = 2131689825;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689826;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689827;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689828;
        public static final int TextAppearance_Compat_Notification_Media = 2131689829;
        public static final int TextAppearance_Compat_Notification_Time = 2131689830;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689831;
        public static final int TextAppearance_Compat_Notification_Title = 2131689832;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689833;
        public static final int Widget_Compat_NotificationActionContainer = 2131690064;
        public static final int Widget_Compat_NotificationActionText = 2131690065;
		
		private style()
		{
			
		}
	}
	
	public static final class string
	{
		public static final int status_bar_notification_info_overflow = 2131624071;
		
		private string()
		{
			
		}
		
	}
	
	public static final class layout
	{
		public static final int notification_action = 2131427411;
        public static final int notification_action_tombstone = 2131427412;
        public static final int notification_media_action = 2131427413;
        public static final int notification_media_cancel_action = 2131427414;
        public static final int notification_template_big_media = 2131427415;
        public static final int notification_template_big_media_custom = 2131427416;
        public static final int notification_template_big_media_narrow = 2131427417;
        public static final int notification_template_big_media_narrow_custom = 2131427418;
        public static final int notification_template_custom_big = 2131427419;
        public static final int notification_template_icon_group = 2131427420;
        public static final int notification_template_lines_media = 2131427421;
        public static final int notification_template_media = 2131427422;
        public static final int notification_template_media_custom = 2131427423;
        public static final int notification_template_part_chronometer = 2131427424;
        public static final int notification_template_part_time = 2131427425;
		
		private layout()
		{
			
		}
	}
	
	public static final class integer
	{
		public static final int cancel_button_image_alpha = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296277;
		
		private integer()
		{
			
		}
	}
	
	public static final class id
	{
		public static final int action0 = 2131230768;
        public static final int action_container = 2131230776;
        public static final int action_divider = 2131230778;
        public static final int action_image = 2131230779;
        public static final int action_text = 2131230785;
        public static final int actions = 2131230786;
        public static final int async = 2131230798;
        public static final int blocking = 2131230807;
        public static final int cancel_action = 2131230817;
        public static final int chronometer = 2131230831;
        public static final int end_padder = 2131230877;
        public static final int forever = 2131230899;
        public static final int icon = 2131230914;
        public static final int icon_group = 2131230915;
        public static final int info = 2131230921;
        public static final int italic = 2131230923;
        public static final int line1 = 2131230938;
        public static final int line3 = 2131230939;
        public static final int media_actions = 2131230945;
        public static final int normal = 2131230982;
        public static final int notification_background = 2131230983;
        public static final int notification_main_column = 2131230984;
        public static final int notification_main_column_container = 2131230985;
        public static final int right_icon = 2131231011;
        public static final int right_side = 2131231012;
        public static final int status_bar_latest_event_content = 2131231064;
        public static final int text = 2131231083;
        public static final int text2 = 2131231084;
        public static final int time = 2131231097;
        public static final int title = 2131231098;
		
		private id()
		{
			
		}
	}
	
	public static final class drawable
	{
		public static final int notification_action_background = 2131165337;
        public static final int notification_bg = 2131165338;
        public static final int notification_bg_low = 2131165339;
        public static final int notification_bg_low_normal = 2131165340;
        public static final int notification_bg_low_pressed = 2131165341;
        public static final int notification_bg_normal = 2131165342;
        public static final int notification_bg_normal_pressed = 2131165343;
        public static final int notification_icon_background = 2131165344;
        public static final int notification_template_icon_bg = 2131165345;
        public static final int notification_template_icon_low_bg = 2131165346;
        public static final int notification_tile_bg = 2131165347;
        public static final int notify_panel_notification_icon_bg = 2131165348;
		
		private drawable()
		{
			
		}
	}
	
	public static final class dimen
	{
		public static final int compat_button_inset_horizontal_material = 2131099733;
        public static final int compat_button_inset_vertical_material = 2131099734;
        public static final int compat_button_padding_horizontal_material = 2131099735;
        public static final int compat_button_padding_vertical_material = 2131099736;
        public static final int compat_control_corner_material = 2131099737;
        public static final int notification_action_icon_size = 2131099970;
        public static final int notification_action_text_size = 2131099971;
        public static final int notification_big_circle_margin = 2131099972;
        public static final int notification_content_margin_start = 2131099973;
        public static final int notification_large_icon_height = 2131099974;
        public static final int notification_large_icon_width = 2131099975;
        public static final int notification_main_column_padding_top = 2131099976;
        public static final int notification_media_narrow_margin = 2131099977;
        public static final int notification_right_icon_size = 2131099978;
        public static final int notification_right_side_padding_top = 2131099979;
        public static final int notification_small_icon_background_padding = 2131099980;
        public static final int notification_small_icon_size_as_large = 2131099981;
        public static final int notification_subtext_size = 2131099982;
        public static final int notification_top_pad = 2131099983;
        public static final int notification_top_pad_large_text = 2131099984;
		
		private dimen()
		{
			
		}
	}
	
	public static final class color
	{
		public static final int notification_action_color_filter = 2131034300;
        public static final int notification_icon_bg_color = 2131034301;
        public static final int notification_material_background_media_default_color = 2131034302;
        public static final int primary_text_default_material_dark = 2131034307;
        public static final int ripple_material_light = 2131034313;
        public static final int secondary_text_default_material_dark = 2131034318;
        public static final int secondary_text_default_material_light = 2131034319;
		
		private color()
		{
			
		}
	}
	
	public static final class bool
	{
		public static final int abc_action_bar_embed_tabs = 2130968576;
		
		private bool()
		{
			
		}
		
	}
	
	public static final class attr
	{
		public static final int font = 2130903388;
        public static final int fontProviderAuthority = 2130903390;
        public static final int fontProviderCerts = 2130903391;
        public static final int fontProviderFetchStrategy = 2130903392;
        public static final int fontProviderFetchTimeout = 2130903393;
        public static final int fontProviderPackage = 2130903394;
        public static final int fontProviderQuery = 2130903395;
        public static final int fontStyle = 2130903396;
        public static final int fontWeight = 2130903398;
		
		private attr()
		{
			
		}
	}
	
}
