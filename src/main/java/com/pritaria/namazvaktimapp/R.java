package com.pritaria.namazvaktimapp;

public final class R {
  private R() {}

  public static final class color {
    public static int bg_color = 0x7f050021;

    public static int black = 0x7f050022;

    public static int card_bg = 0x7f050031;

    public static int divider_color = 0x7f05006b;

    public static int ic_launcher_background = 0x7f050072;

    public static int kerahat_bg = 0x7f050073;

    public static int nav_icon_unselected = 0x7f0503ad;

    public static int nav_item_color_state = 0x7f0503ae;

    public static int primary_color = 0x7f0503b1;

    public static int primary_variant = 0x7f0503ba;

    public static int text_on_primary = 0x7f0503c7;

    public static int text_primary = 0x7f0503c8;

    public static int text_secondary = 0x7f0503c9;

    public static int white = 0x7f0503cc;

    private color() {}
  }

  public static final class dimen {
    public static int nav_header_height = 0x7f0603f2;

    public static int nav_header_image_size = 0x7f0603f3;

    public static int nav_header_subtitle_size = 0x7f0603f4;

    public static int nav_header_title_size = 0x7f0603f5;

    public static int nav_item_icon_size = 0x7f0603f6;

    public static int nav_item_text_size = 0x7f0603f7;

    private dimen() {}
  }

  public static final class drawable {
    public static int baseline_calendar_month_24 = 0x7f07007d;

    public static int bg_badge = 0x7f07007e;

    public static int bg_btn_bugun = 0x7f07007f;

    public static int bg_compass_circle = 0x7f070080;

    public static int bg_nav_header = 0x7f070081;

    public static int bg_spinner = 0x7f070082;

    public static int bg_stepper_value = 0x7f070083;

    public static int bg_theme_card = 0x7f070084;

    public static int bg_theme_card_selected = 0x7f070085;

    public static int bg_zikir_ripple = 0x7f070086;

    public static int ic_add = 0x7f0700a9;

    public static int ic_check_circle = 0x7f0700b1;

    public static int ic_close = 0x7f0700b4;

    public static int ic_compass_needle = 0x7f0700b5;

    public static int ic_dark_mode = 0x7f0700b6;

    public static int ic_language = 0x7f0700ba;

    public static int ic_launcher_background = 0x7f0700bb;

    public static int ic_launcher_foreground = 0x7f0700bc;

    public static int ic_location = 0x7f0700bd;

    public static int ic_menu_calendar = 0x7f0700c1;

    public static int ic_menu_compass = 0x7f0700c2;

    public static int ic_menu_quran = 0x7f0700c3;

    public static int ic_menu_settings = 0x7f0700c4;

    public static int ic_menu_tasbih = 0x7f0700c5;

    public static int ic_mini_compass = 0x7f0700c6;

    public static int ic_mosque = 0x7f0700c7;

    public static int ic_navigate_before = 0x7f0700cd;

    public static int ic_navigate_next = 0x7f0700ce;

    public static int ic_notifications = 0x7f0700cf;

    public static int ic_remove = 0x7f0700d0;

    public static int ic_settings = 0x7f0700d2;

    public static int ic_verified = 0x7f0700d3;

    public static int kerahat_background = 0x7f0700d4;

    public static int praying = 0x7f070120;

    public static int zikir_button_background = 0x7f070124;

    private drawable() {}
  }

  public static final class id {
    public static int adView = 0x7f080046;

    public static int bottomBar = 0x7f080065;

    public static int btnBack = 0x7f08006f;

    public static int btnBugun = 0x7f080070;

    public static int btnClose = 0x7f080071;

    public static int btnCompassClose = 0x7f080072;

    public static int btnIptal = 0x7f080073;

    public static int btnKaydet = 0x7f080074;

    public static int btnMinus = 0x7f080075;

    public static int btnNext = 0x7f080076;

    public static int btnOncekiGun = 0x7f080077;

    public static int btnPlus = 0x7f080078;

    public static int btnRequestLocation = 0x7f080079;

    public static int btnRequestNotification = 0x7f08007a;

    public static int btnReset = 0x7f08007b;

    public static int btnSkip = 0x7f08007c;

    public static int btnSonrakiGun = 0x7f08007d;

    public static int btnYenile = 0x7f08007e;

    public static int btnZikir = 0x7f08007f;

    public static int cardAbout = 0x7f080084;

    public static int cardCounter = 0x7f080085;

    public static int cardDark = 0x7f080086;

    public static int cardLight = 0x7f080087;

    public static int cardNotes = 0x7f080088;

    public static int cardSystem = 0x7f080089;

    public static int cardVakitler = 0x7f08008a;

    public static int checkDark = 0x7f080094;

    public static int checkLight = 0x7f080095;

    public static int checkSystem = 0x7f080096;

    public static int compassContainer = 0x7f0800a1;

    public static int containerSure = 0x7f0800a6;

    public static int drawer_layout = 0x7f0800d0;

    public static int etZikirNotes = 0x7f0800e1;

    public static int glHeaderBottom = 0x7f0800f8;

    public static int header = 0x7f0800ff;

    public static int headerBackground = 0x7f080100;

    public static int ivCheckAnim = 0x7f080118;

    public static int ivCompassNeedle = 0x7f080119;

    public static int ivLocationIcon = 0x7f08011a;

    public static int ivNotifIcon = 0x7f08011b;

    public static int layoutDots = 0x7f080120;

    public static int main = 0x7f08012b;

    public static int nav_ayarlar = 0x7f080166;

    public static int nav_dini_gunler = 0x7f080167;

    public static int nav_kible = 0x7f080168;

    public static int nav_quran = 0x7f080169;

    public static int nav_view = 0x7f08016a;

    public static int nav_zikirmatik = 0x7f08016b;

    public static int progressBar = 0x7f0801aa;

    public static int rvAyahs = 0x7f0801b9;

    public static int rvDiniGunler = 0x7f0801ba;

    public static int rvSurahs = 0x7f0801bb;

    public static int spinnerDarkMode = 0x7f0801e4;

    public static int spinnerLanguage = 0x7f0801e5;

    public static int spinnerLanguageOnboarding = 0x7f0801e6;

    public static int switchBildirim = 0x7f0801fd;

    public static int switchBildirimler = 0x7f0801fe;

    public static int switchKerahat = 0x7f0801ff;

    public static int toolbar = 0x7f080223;

    public static int tvAyahArabic = 0x7f080233;

    public static int tvAyahNumber = 0x7f080234;

    public static int tvAyahTurkish = 0x7f080235;

    public static int tvBildirimBilgi = 0x7f080236;

    public static int tvCompassInfo = 0x7f080237;

    public static int tvCompassTitle = 0x7f080238;

    public static int tvCounter = 0x7f080239;

    public static int tvDeniedMessage = 0x7f08023a;

    public static int tvDiniGunAdi = 0x7f08023b;

    public static int tvInfo = 0x7f08023c;

    public static int tvKalanGun = 0x7f08023d;

    public static int tvKerahatWarning = 0x7f08023e;

    public static int tvKibleBaslik = 0x7f08023f;

    public static int tvSurahId = 0x7f080240;

    public static int tvSurahMetadata = 0x7f080241;

    public static int tvSurahName = 0x7f080242;

    public static int tvSureValue = 0x7f080243;

    public static int tvTarih = 0x7f080244;

    public static int tvVersion = 0x7f080245;

    public static int txtAksam = 0x7f080246;

    public static int txtBaslik = 0x7f080247;

    public static int txtGunes = 0x7f080248;

    public static int txtIkindi = 0x7f080249;

    public static int txtImsak = 0x7f08024a;

    public static int txtOgle = 0x7f08024b;

    public static int txtSehir = 0x7f08024c;

    public static int txtTarih = 0x7f08024d;

    public static int txtYatsi = 0x7f08024e;

    public static int viewPagerOnboarding = 0x7f080255;

    private id() {}
  }

  public static final class layout {
    public static int activity_ayarlar = 0x7f0b001c;

    public static int activity_dini_gunler = 0x7f0b001d;

    public static int activity_main = 0x7f0b001e;

    public static int activity_onboarding = 0x7f0b001f;

    public static int activity_quran_list = 0x7f0b0020;

    public static int activity_surah_detail = 0x7f0b0021;

    public static int activity_zikirmatik = 0x7f0b0022;

    public static int dialog_compass = 0x7f0b0036;

    public static int dialog_qibla = 0x7f0b0037;

    public static int dialog_settings = 0x7f0b0038;

    public static int dini_gun_list_item = 0x7f0b0039;

    public static int fragment_onboarding_language = 0x7f0b003a;

    public static int fragment_onboarding_location = 0x7f0b003b;

    public static int fragment_onboarding_notification = 0x7f0b003c;

    public static int fragment_onboarding_start = 0x7f0b003d;

    public static int fragment_onboarding_theme = 0x7f0b003e;

    public static int fragment_onboarding_welcome = 0x7f0b003f;

    public static int item_ayah = 0x7f0b0042;

    public static int item_surah = 0x7f0b0043;

    public static int nav_header = 0x7f0b0079;

    private layout() {}
  }

  public static final class menu {
    public static int drawer_menu = 0x7f0d0000;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_round = 0x7f0e0002;

    private mipmap() {}
  }

  public static final class string {
    public static int aksam = 0x7f10001b;

    public static int app_name = 0x7f10001d;

    public static int asure_gunu = 0x7f10001f;

    public static int atla = 0x7f100020;

    public static int ayarlar = 0x7f100021;

    public static int ayet_sayisi = 0x7f100022;

    public static int ayetler = 0x7f100023;

    public static int bas = 0x7f100024;

    public static int basla = 0x7f100025;

    public static int berat_kandili = 0x7f100026;

    public static int berat_kandili_2 = 0x7f100027;

    public static int bildirim_aciklama = 0x7f100028;

    public static int bildirim_izni = 0x7f100029;

    public static int bildirim_izni_aciklama = 0x7f10002a;

    public static int bildirim_reddedildi_mesaj = 0x7f10002b;

    public static int bildirimler = 0x7f10002c;

    public static int bugun = 0x7f100032;

    public static int bugune_don = 0x7f100033;

    public static int copyright = 0x7f100052;

    public static int dil_secimi_aciklama = 0x7f100053;

    public static int dini_gunler = 0x7f100054;

    public static int diyanet_aciklama = 0x7f100055;

    public static int erisilebilirlik = 0x7f100056;

    public static int erisilebilirlik_aciklama = 0x7f100057;

    public static int gecti = 0x7f100060;

    public static int geri = 0x7f100061;

    public static int gizlilik = 0x7f100062;

    public static int gizlilik_aciklama = 0x7f100063;

    public static int gun_kaldi = 0x7f100064;

    public static int gunes = 0x7f100065;

    public static int hakkinda = 0x7f100066;

    public static int haziriz = 0x7f100067;

    public static int haziriz_aciklama = 0x7f100068;

    public static int hicri_yilbasi = 0x7f100069;

    public static int hosgeldiniz = 0x7f10006b;

    public static int hosgeldiniz_aciklama = 0x7f10006c;

    public static int ikindi = 0x7f10006e;

    public static int ileri = 0x7f10006f;

    public static int imsak = 0x7f100070;

    public static int iptal = 0x7f100071;

    public static int izin_ver = 0x7f100073;

    public static int kadir_gecesi = 0x7f100074;

    public static int kapat = 0x7f100075;

    public static int karanlik_mod = 0x7f100076;

    public static int kaydet = 0x7f100077;

    public static int kerahat_vakti_ayar = 0x7f100078;

    public static int kerahat_vakti_uyarisi = 0x7f100079;

    public static int kible_acisi = 0x7f10007a;

    public static int kible_izleniyor = 0x7f10007b;

    public static int kible_kalibrasyon_uyarisi = 0x7f10007c;

    public static int kible_pusulasi = 0x7f10007d;

    public static int kible_uyari = 0x7f10007e;

    public static int konum_izni = 0x7f10007f;

    public static int konum_izni_aciklama = 0x7f100080;

    public static int konum_reddedildi_mesaj = 0x7f100081;

    public static int kuran_i_kerim = 0x7f100082;

    public static int kurban_bayrami_1_gun = 0x7f100083;

    public static int kurban_bayrami_2_gun = 0x7f100084;

    public static int kurban_bayrami_3_gun = 0x7f100085;

    public static int kurban_bayrami_4_gun = 0x7f100086;

    public static int kurban_bayrami_arefesi = 0x7f100087;

    public static int language = 0x7f100088;

    public static int mevlid_kandili = 0x7f1000b0;

    public static int mirac_kandili = 0x7f1000b1;

    public static int mirac_kandili_2 = 0x7f1000b2;

    public static int namaz_vakitleri = 0x7f1000f5;

    public static int nav_subtitle = 0x7f1000fb;

    public static int nav_title = 0x7f1000fc;

    public static int navigation_drawer_close = 0x7f1000fd;

    public static int navigation_drawer_open = 0x7f1000fe;

    public static int notlarim = 0x7f100102;

    public static int ogle = 0x7f10010b;

    public static int ornek_zikir_notu = 0x7f10010c;

    public static int ramazan_baslangici = 0x7f100112;

    public static int ramazan_bayrami_1_gun = 0x7f100113;

    public static int ramazan_bayrami_2_gun = 0x7f100114;

    public static int ramazan_bayrami_3_gun = 0x7f100115;

    public static int ramazan_bayrami_arefesi = 0x7f100116;

    public static int regaip_kandili = 0x7f100117;

    public static int sehir_seciliyor = 0x7f100123;

    public static int sure_dk = 0x7f100127;

    public static int system_default = 0x7f100128;

    public static int tamamla = 0x7f100129;

    public static int tema_acik = 0x7f10012a;

    public static int tema_koyu = 0x7f10012b;

    public static int tema_secimi = 0x7f10012c;

    public static int tema_secimi_aciklama = 0x7f10012d;

    public static int tema_sistem = 0x7f10012e;

    public static int temel_ayarlar = 0x7f10012f;

    public static int temel_ayarlar_aciklama = 0x7f100130;

    public static int toast_alarm_izni_gerekli = 0x7f100131;

    public static int toast_bildirim_izni_verilmedi = 0x7f100132;

    public static int toast_en_fazla_1_ay_geri = 0x7f100133;

    public static int toast_en_fazla_1_ay_ileri = 0x7f100134;

    public static int toast_kible_izni_gerekli = 0x7f100135;

    public static int toast_kible_konum_alinamadi = 0x7f100136;

    public static int toast_kible_konum_hata = 0x7f100137;

    public static int toast_konum_eslesmedi = 0x7f100138;

    public static int toast_konum_guncellendi = 0x7f100139;

    public static int toast_konum_izni_verilmedi_varsayilan = 0x7f10013a;

    public static int toast_vakit_bulunamadi = 0x7f10013b;

    public static int toast_vakitler_alinamadi = 0x7f10013c;

    public static int uc_aylarin_baslangici = 0x7f10013d;

    public static int vakit_bildirimleri = 0x7f10013e;

    public static int varsayilan_saat = 0x7f10013f;

    public static int versiyon_bilgisi = 0x7f100140;

    public static int versiyon_yukleniyor = 0x7f100141;

    public static int yatsi = 0x7f100143;

    public static int yenile = 0x7f100144;

    public static int yenileniyor = 0x7f100145;

    public static int zikirmatik = 0x7f100146;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_NamazVaktimApp = 0x7f110077;

    public static int NavDrawerTextStyle = 0x7f110140;

    public static int Theme_NamazVaktimApp = 0x7f1102bb;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int locales_config = 0x7f130003;

    private xml() {}
  }
}
