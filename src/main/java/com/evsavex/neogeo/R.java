package com.evsavex.neogeo;

public final class R {
    public static final class anim {
        public static final int appear=0x7f040000;
        public static final int disappear=0x7f040001;
    }
    public static final class drawable {
        public static final int blazstar=0x7f020000;
        public static final int blazstarxperialauncher=0x7f020001;
        public static final int evsavex=0x7f020002;
        public static final int gree_blazstar=0x7f020003;
        public static final int gree_blazstarxperialauncher=0x7f020004;
        public static final int gree_mslug3=0x7f020005;
        public static final int gree_mslug3xperialauncher=0x7f020006;
        public static final int logoblazstar=0x7f020008;
        public static final int logomslug3=0x7f020009;
        public static final int mslug3=0x7f02000a;
        public static final int mslug3xperialauncher=0x7f02000b;
        public static final int snkplaymore=0x7f02000c;
    }
    public static final class id {
        public static final int button_cancel=0x7f080001;
        public static final int button_continue=0x7f080007;
        public static final int button_disconnect=0x7f080025;
        public static final int button_menu=0x7f080006;
        public static final int button_scan=0x7f080004;
        public static final int btnCredits=0x7f080021;
        public static final int btnHowToPlay=0x7f08001e;
        public static final int btnMoreGames=0x7f08001f;
        public static final int btnPlay=0x7f08001b;
        public static final int btnSettings=0x7f08001c;
        public static final int btnSocial=0x7f080022;
        public static final int evsavex_imgview=0x7f080008;
        public static final int game=0x7f080009;
        public static final int emulator=0x7f08000a;
        public static final int imageView1=0x7f08000b;
        public static final int textField=0x7f08000c;
        public static final int game_gl_surfaceview=0x7f08000d;
        public static final int logoView=0x7f08000e;
        public static final int layout_bottom=0x7f08000f;
        public static final int txtInfo=0x7f080010;
        public static final int layout_text=0x7f080011;
        public static final int txtPackageName=0x7f080012;
        public static final int layout_bar=0x7f080013;
        public static final int progressBar1=0x7f080014;
        public static final int layout_text2=0x7f080015;
        public static final int txtProgress=0x7f080016;
        public static final int linearLayout1=0x7f080017;
        public static final int textView1=0x7f080018;
        public static final int tableLayout1=0x7f080019;
        public static final int tableRow1=0x7f08001a;
        public static final int tableRow2=0x7f08001d;
        public static final int tableRow3=0x7f080020;
        public static final int title_connecting=0x7f080000;
        public static final int title_disconnected=0x7f080005;
        public static final int title_new_devices=0x7f080002;
        public static final int title_wait=0x7f080024;
        public static final int new_devices=0x7f080003;
        public static final int snk_playmore_imgview=0x7f080023;
    }
    public static final class layout {
        public static final int connecting=0x7f030000;
        public static final int device_list=0x7f030001;
        public static final int device_name=0x7f030002;
        public static final int disconnected_alert=0x7f030003;
        public static final int disconnected_dialog=0x7f030004;
        public static final int evsavex_logo=0x7f030005;
        public static final int emuview=0x7f030006;
        public static final int game_demo=0x7f030007;
        public static final int launch=0x7f030008;
        public static final int main_menu=0x7f03000a;
        public static final int snk_playmore_logo=0x7f03000b;
        public static final int wait_dialog=0x7f03000c;
    }
    public static final class raw {
        public static final int mslug3=0x7f060000;
        public static final int resources_mslug3=0x7f060001;
    }
    public static final class string {
        public static final int yes=0x7f070018;
        public static final int no=0x7f070017;
        public static final int ok=0x7f070019;    	
    	public static final int terminate=0x7f07001a;
        public static final int logged_in=0x7f070015;
    	public static final int logged_out=0x7f070016;
        public static final int scanning=0x7f07000c;
    	public static final int title_paired_devices=0x7f070011;
    	public static final int title_other_devices=0x7f070012;
    	public static final int none_paired=0x7f07000f;
    	public static final int none_found=0x7f070010;
        public static final int select_device=0x7f07000d;
    	public static final int unknown_device=0x7f07000e;
    	public static final int openfeint_user=0x7f070014;
           	
        public static final int button_scan=0x7f070013;
        public static final int button_cancel=0x7f07000b;
        public static final int button_disconnect=0x7f070009;
        public static final int title_disconnected=0x7f070005;
        public static final int button_menu=0x7f070007;
    	public static final int downloading=0x7f07001b;    
        public static final int UNMOUNT_MEDIA=0x7f07001f;
        public static final int NO_SPACE=0x7f07001e;
        public static final int DOWNLOAD_ERROR=0x7f07001d;
        public static final int NO_CONNECTION=0x7f07001c;
        public static final int DOWNLOAD_PROMPT=0x7f070022;
        public static final int CURRENT_PACKAGE=0x7f070023;
        public static final int VERIFY=0x7f070024;
        public static final int UNPACKING=0x7f070025;
        public static final int FINISHING_PACKAGE=0x7f070026;
        public static final int INSTALL_COMPLETE=0x7f070027;
        public static final int MEDIA_PROBLEM=0x7f070020;
        public static final int MEDIA_NOT_READY=0x7f070021;
        public static final int blazstar=0x7f070000;
        public static final int mslug3=0x7f070001;
        public static final int evsavex=0x7f070002;
        public static final int snk_playmore=0x7f070003;
        public static final int title_connecting=0x7f07000a;
        public static final int save_replay=0x7f070004;
        public static final int button_continue=0x7f070006;
        public static final int title_wait=0x7f070008;   
        public static final int button_blazstar_touch=0x7f070028;
        public static final int button_blazstar_dpad=0x7f070029;        
        public static final int button_mslug3=0x7f07002a;
        public static final int checkbox_multiplayer=0x7f07002b;
    }
    public static final class xml {
        public static final int gree_blazstar_sandbox=0x7f050000;
        public static final int gree_blazstar_snk=0x7f050001;
        public static final int gree_mslug3_sandbox=0x7f050002;
        public static final int gree_mslug3_snk=0x7f050003;
    }
}
