package com.dalvito.maizhuanbao;

public final class R {

  public static final class xml {

      public static final int file_paths = 2130968576;
  }

  public static final class style {

    public static final int UnityThemeSelector = 2131165184;

    public static final int UnityThemeSelector_Translucent = 2131165185;
  }

  public static final class string {

    public static final int app_name = 2131099648;
  }

  public static final class raw {

    public static final int keep = 2131034112;
  }

  public static final class layout {

    public static final int getui_notification = 2130903040;
  }

  public static final class id {

    public static final int getui_big_bigtext_defaultView = 2131230756;

    public static final int getui_big_bigview_defaultView = 2131230755;

    public static final int getui_big_defaultView = 2131230747;

    public static final int getui_big_default_Content = 2131230746;

    public static final int getui_big_imageView_headsup = 2131230744;

    public static final int getui_big_imageView_headsup2 = 2131230739;

    public static final int getui_big_notification = 2131230751;

    public static final int getui_big_notification_content = 2131230754;

    public static final int getui_big_notification_date = 2131230749;

    public static final int getui_big_notification_icon = 2131230748;

    public static final int getui_big_notification_icon2 = 2131230750;

    public static final int getui_big_notification_title = 2131230752;

    public static final int getui_big_notification_title_center = 2131230753;

    public static final int getui_big_text_headsup = 2131230745;

    public static final int getui_bigview_banner = 2131230736;

    public static final int getui_bigview_expanded = 2131230735;

    public static final int getui_headsup_banner = 2131230738;

    public static final int getui_icon_headsup = 2131230740;

    public static final int getui_message_headsup = 2131230743;

    public static final int getui_notification_L = 2131230765;

    public static final int getui_notification_L_context = 2131230770;

    public static final int getui_notification_L_icon = 2131230758;

    public static final int getui_notification_L_line1 = 2131230762;

    public static final int getui_notification_L_line2 = 2131230766;

    public static final int getui_notification_L_line3 = 2131230769;

    public static final int getui_notification_L_right_icon = 2131230771;

    public static final int getui_notification_L_time = 2131230768;

    public static final int getui_notification__style2_title = 2131230729;

    public static final int getui_notification_bg = 2131230721;

    public static final int getui_notification_date = 2131230723;

    public static final int getui_notification_download_L = 2131230759;

    public static final int getui_notification_download_content = 2131230733;

    public static final int getui_notification_download_content_L = 2131230763;

    public static final int getui_notification_download_info_L = 2131230764;

    public static final int getui_notification_download_progressBar_L = 2131230761;

    public static final int getui_notification_download_progressbar = 2131230734;

    public static final int getui_notification_download_title_L = 2131230760;

    public static final int getui_notification_headsup = 2131230737;

    public static final int getui_notification_icon = 2131230722;

    public static final int getui_notification_icon2 = 2131230724;

    public static final int getui_notification_l_layout = 2131230757;

    public static final int getui_notification_style1 = 2131230725;

    public static final int getui_notification_style1_content = 2131230727;

    public static final int getui_notification_style1_title = 2131230726;

    public static final int getui_notification_style2 = 2131230728;

    public static final int getui_notification_style3 = 2131230730;

    public static final int getui_notification_style3_content = 2131230731;

    public static final int getui_notification_style4 = 2131230732;

    public static final int getui_notification_title_L = 2131230767;

    public static final int getui_root_view = 2131230720;

    public static final int getui_time_headsup = 2131230742;

    public static final int getui_title_headsup = 2131230741;
  }

  public static final class drawable {

    public static final int app_banner = 2130837504;

    public static final int app_icon = 2130837505;

    public static final int push = 2130837506;

    public static final int push_small = 2130837507;

    public static final int unity_static_splash = 2130837508;
  }

  public static final class attr {
  }
}
