package com.mivavan.about;

public final class R {

	public static final class attr {

		public static final int lib_facebook_url = 2130772032;

		public static final int lib_googleplus_url = 2130772031;

		public static final int lib_licenses_url = 2130772035;

		public static final int lib_playboard_url = 2130772034;

		public static final int lib_privacy_url = 2130772029;

		public static final int lib_support_url = 2130772027;

		public static final int lib_tos_url = 2130772030;

		public static final int lib_translator_url = 2130772036;

		public static final int lib_twitter_url = 2130772033;

		public static final int lib_website_url = 2130772028;
	}

	public static final class color {
		public static final int lib_link = 2131230755;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131623941;
		public static final int activity_vertical_margin = 2131623942;
	}

	public static final class drawable {

		public static final int button_facebook_selector = 2130837530;

		public static final int button_google_plus_selector = 2130837531;

		public static final int button_playboard_selector = 2130837532;

		public static final int button_twitter_selector = 2130837533;

		public static final int ic_mivavan_banner = 2130837575;

		public static final int ic_facebook = 2130837591;

		public static final int ic_facebook_press = 2130837592;

		public static final int ic_googleplus = 2130837597;

		public static final int ic_googleplus_press = 2130837598;

		public static final int ic_other_app = 2130837655;

		public static final int ic_playboard = 2130837657;

		public static final int ic_playboard_press = 2130837658;

		public static final int ic_twitter = 2130837671;

		public static final int ic_twitter_press = 2130837672;
	}

	public static final class id {
		public static final int ad_container = 2131558455;

		public static final int image_mivavan = 2131558599;

		public static final int image_facebook = 2131558611;

		public static final int image_googleplus = 2131558610;

		public static final int image_logo = 2131558598;

		public static final int image_playboard = 2131558613;

		public static final int image_twitter = 2131558612;

		public static final int text_apps = 2131558601;

		public static final int text_license = 2131558606;

		public static final int text_privacy = 2131558608;

		public static final int text_rate_apps = 2131558604;

		public static final int text_share_apps = 2131558605;

		public static final int text_support = 2131558603;

		public static final int text_tos = 2131558609;

		public static final int text_translator = 2131558607;

		public static final int text_version = 2131558600;

		public static final int text_website = 2131558602;

		public static final int webView1 = 2131558581;
	}

	public static final class integer {

		public static final int mivavan_store = 2131492870;
	}

	public static final class layout {

		public static final int lib_about = 2130903086;
		public static final int lib_include_about = 2130903087;
		public static final int lib_include_license = 2130903088;
		public static final int lib_include_social = 2130903089;

		public static final int lib_webview_dialog = 2130903090;
	}

	public static final class string {
		public static final int ad_id = 2131296603;

		public static final int app_name = 2131296554;
		public static final int common_market_app_pattern = 2131296601;
		public static final int common_market_dev_pattern = 2131296602;
		public static final int about_us = 2131296604;

		public static final int facebook_url = 2131296620;

		public static final int googleplus_url = 2131296619;

		public static final int licenses_url = 2131296623;

		public static final int open_source_licenses = 2131296605;

		public static final int our_apps = 2131296613;

		public static final int playboard_url = 2131296622;

		public static final int privacy = 2131296607;

		public static final int privacy_url = 2131296617;

		public static final int rate_application = 2131296611;

		public static final int share_app_message = 2131296615;

		public static final int share_application = 2131296612;
		public static final int support = 2131296610;

		public static final int support_url = 2131296586;

		public static final int term_of_service = 2131296608;
		public static final int tos_url = 2131296618;

		public static final int translator = 2131296606;

		public static final int translator_url = 2131296624;

		public static final int twitter_url = 2131296621;

		public static final int version_ = 2131296614;

		public static final int website = 2131296609;

		public static final int website_url = 2131296616;
	}

	public static final class style {
		public static final int lib_about_card = 2131427367;
		public static final int lib_about_style = 2131427365;
		public static final int lib_about_text_link = 2131427368;
		public static final int lib_about_theme = 2131427366;
		public static final int lib_base_theme = 2131427364;
	}

	public static final class styleable {

		public static final int[] lib_about = { 
				
				2130772027,
				2130772028,
				2130772029,
				
				2130772030,
				2130772031,
				2130772032,
				
				2130772033,
				2130772034,
				2130772035,
				
				2130772036
				
		};

		public static final int lib_about_lib_facebook_url = 5;

		public static final int lib_about_lib_googleplus_url = 4;

		public static final int lib_about_lib_licenses_url = 8;

		public static final int lib_about_lib_playboard_url = 7;

		public static final int lib_about_lib_privacy_url = 2;

		public static final int lib_about_lib_support_url = 0;
		public static final int lib_about_lib_tos_url = 3;
		public static final int lib_about_lib_translator_url = 9;
		public static final int lib_about_lib_twitter_url = 6;

		public static final int lib_about_lib_website_url = 1;
	}
}
