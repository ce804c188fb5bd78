package com.lorlavo.camera;

public final class R {
    private R() {}

    public static final class color {
        public static int farm_ink = 0x7f050048;
        public static int farm_muted_ink = 0x7f050049;
        public static int farm_outline = 0x7f05004b;
        public static int farm_panel = 0x7f05004c;
        public static int farm_cream = 0x7f050046;
        public static int farm_surface = 0x7f050051;
        public static int farm_grass = 0x7f050047;
        public static int farm_sunflower = 0x7f050050;
        public static int farm_sky = 0x7f05004f;
        public static int farm_blush = 0x7f050043;
        public static int farm_alert = 0x7f050042;
        public static int farm_ok = 0x7f05004a;
        public static int farm_warn = 0x7f050053;
        public static int farm_shadow = 0x7f05004e;
        public static int farm_action_blue = 0x7f05003c;
        public static int farm_action_green = 0x7f05003d;
        public static int farm_action_yellow = 0x7f050041;
        public static int farm_action_pink = 0x7f05003e;
        public static int farm_action_secondary = 0x7f05003f;
        public static int farm_action_utility = 0x7f050040;
        public static int farm_camera_inner = 0x7f050044;
        public static int farm_camera_outer = 0x7f050045;
        public static int farm_sync = 0x7f050052;
        public static int farm_profile_chip = 0x7f05004d;

        private color() {}
    }

    public static final class dimen {
        public static int screen_padding = 0x7f060079;
        public static int section_gap = 0x7f06007a;
        public static int action_button_height = 0x7f060051;
        public static int capture_button_height = 0x7f060054;
        public static int camera_preview_height = 0x7f060053;
        public static int camera_panel_padding = 0x7f060052;
        public static int employee_tile_height = 0x7f06005e;
        public static int radius_md = 0x7f060076;
        public static int radius_lg = 0x7f060075;
        public static int radius_xl = 0x7f060078;
        public static int radius_pill = 0x7f060077;
        public static int shadow_elevation_card = 0x7f06007b;
        public static int shadow_elevation_soft = 0x7f06007c;

        private dimen() {}
    }

    public static final class drawable {
        public static int lorlavo_logo = 0x7f0700a1;
        public static int bg_farm_screen = 0x7f070061;
        public static int bg_farm_header_card = 0x7f070059;
        public static int bg_farm_panel = 0x7f07005b;
        public static int bg_farm_button_secondary = 0x7f070052;
        public static int bg_farm_input = 0x7f07005a;
        public static int bg_farm_status_badge = 0x7f070062;
        public static int bg_farm_camera_surface = 0x7f070054;
        public static int bg_farm_preview_outer = 0x7f07005e;
        public static int bg_farm_preview_inner = 0x7f07005d;
        public static int bg_farm_action_button = 0x7f07004f;
        public static int bg_farm_button_capture = 0x7f070051;
        public static int bg_farm_button_utility = 0x7f070053;
        public static int bg_farm_employee_blue = 0x7f070055;
        public static int bg_farm_profile_chip = 0x7f07005f;
        public static int bg_farm_employee_green = 0x7f070056;
        public static int bg_farm_employee_yellow = 0x7f070058;
        public static int bg_farm_employee_pink = 0x7f070057;
        public static int bg_farm_sync_button = 0x7f070064;
        public static int bg_farm_qr_button = 0x7f070060;
        public static int ic_camera = 0x7f070089;
        public static int ic_qr = 0x7f07008c;
        public static int ic_person = 0x7f07008b;
        public static int ic_refresh = 0x7f07008d;
        public static int ic_back = 0x7f070082;
        public static int ic_switch_camera = 0x7f07008e;
        public static int ic_wifi = 0x7f07008f;
        public static int ic_check = 0x7f07008a;
        public static int bg_farm_status_dot = 0x7f070063;
        public static int bg_farm_preview_frame = 0x7f07005c;
        public static int bg_farm_avatar_circle = 0x7f070050;
        public static int splash_screen = 0x7f07009d;
        public static int youwho_logo = 0x7f0700a2;
        public static int youwho_logo_transparent = 0x7f0700a3;

        private drawable() {}
    }

    public static final class id {
        public static int rootFrame = 0x7f0800a3;
        public static int contentRoot = 0x7f080054;
        public static int logoImage = 0x7f08007f;
        public static int headerCard = 0x7f08006d;
        public static int headerGreeting = 0x7f08006e;
        public static int titleText = 0x7f0800df;
        public static int baseUrl = 0x7f080044;
        public static int healthButton = 0x7f08006f;
        public static int serverLedLabel = 0x7f0800b7;
        public static int serverLed = 0x7f0800b6;
        public static int namesPanel = 0x7f080084;
        public static int phoneName = 0x7f080092;
        public static int searchInput = 0x7f0800a8;
        public static int deviceUidLabel = 0x7f08005b;
        public static int registerButton = 0x7f08009d;
        public static int token = 0x7f0800e1;
        public static int selectHint = 0x7f0800b3;
        public static int namesScrollView = 0x7f080085;
        public static int namesContainer = 0x7f080083;
        public static int status = 0x7f0800c3;
        public static int selectedEmployeeLabel = 0x7f0800b5;
        public static int attendanceTypePanel = 0x7f080042;
        public static int timeInButton = 0x7f0800db;
        public static int timeOutButton = 0x7f0800dc;
        public static int attendanceTypeEmployeeLabel = 0x7f080041;
        public static int overtimeInButton = 0x7f08008e;
        public static int overtimeOutButton = 0x7f08008f;
        public static int attendanceBackButton = 0x7f080040;
        public static int qrPanel = 0x7f080098;
        public static int qrPreviewContainer = 0x7f080099;
        public static int qrSwitchCameraButton = 0x7f08009a;
        public static int qrBackButton = 0x7f080096;
        public static int cameraPanel = 0x7f080049;
        public static int flashOverlay = 0x7f080069;
        public static int previewContainer = 0x7f080093;
        public static int resultPanel = 0x7f0800a0;
        public static int capturedPreview = 0x7f08004b;
        public static int captureButton = 0x7f08004a;
        public static int switchCameraButton = 0x7f0800c7;
        public static int qrButton = 0x7f080097;
        public static int swipeRefresh = 0x7f0800c6;
        public static int registrationPanel = 0x7f08009e;
        public static int uploadLed = 0x7f0800e7;
        public static int uploadLedLabel = 0x7f0800e8;
        public static int refreshButton = 0x7f08009c;
        public static int debugInfo = 0x7f080058;

        private id() {}
    }

    public static final class layout {
        public static int activity_splash = 0x7f0b001d;
        public static int activity_main = 0x7f0b001c;

        private layout() {}
    }

    public static final class style {
        public static int LaunchTheme = 0x7f0d00a2;
        public static int AppTheme = 0x7f0d0005;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f0f0000;

        private xml() {}
    }
}
