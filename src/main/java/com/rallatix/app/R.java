package com.rallatix.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background = 0x7f06001d;

        public static int black = 0x7f060023;

        public static int card_background = 0x7f060032;

        public static int divider = 0x7f060042;

        public static int error = 0x7f060043;

        public static int primary = 0x7f060058;

        public static int primary_dark = 0x7f060059;

        public static int primary_light = 0x7f06005c;

        public static int ripple = 0x7f060063;

        public static int scrim = 0x7f060066;

        public static int secondary = 0x7f060067;

        public static int secondary_light = 0x7f060068;

        public static int success = 0x7f06006d;

        public static int surface = 0x7f06006e;

        public static int text_hint = 0x7f060075;

        public static int text_primary = 0x7f060076;

        public static int text_secondary = 0x7f060077;

        public static int warning = 0x7f06007c;

        public static int white = 0x7f06007d;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_icon = 0x7f08004f;
    }

    public static final class raw {
        private raw() {}

        public static int scan = 0x7f0d0001;

        public static int scanner = 0x7f0d0002;

        public static int scanner_anim = 0x7f0d0003;

        public static int splash_middle = 0x7f0d0004;
    }

    public static final class string {
        private string() {}

        public static int amount = 0x7f0e001b;

        public static int app_name = 0x7f0e001f;

        public static int app_tagline = 0x7f0e0020;

        public static int camera_permission_required = 0x7f0e002a;

        public static int cancel = 0x7f0e002b;

        public static int capture = 0x7f0e002c;

        public static int confirm_delete = 0x7f0e0041;

        public static int created_on = 0x7f0e0044;

        public static int date = 0x7f0e0045;

        public static int delete = 0x7f0e0049;

        public static int delete_message = 0x7f0e004a;

        public static int edit = 0x7f0e004c;

        public static int edit_invoice = 0x7f0e004d;

        public static int error_loading = 0x7f0e004e;

        public static int error_saving = 0x7f0e004f;

        public static int error_scanning = 0x7f0e0050;

        public static int firebase_database_url = 0x7f0e0060;

        public static int gcm_defaultSenderId = 0x7f0e0061;

        public static int google_api_key = 0x7f0e0065;

        public static int google_app_id = 0x7f0e0066;

        public static int google_crash_reporting_api_key = 0x7f0e0067;

        public static int google_storage_bucket = 0x7f0e0068;

        public static int home_recent_invoices = 0x7f0e00d0;

        public static int grant_permission = 0x7f0e0069;

        public static int import_gallery = 0x7f0e006a;

        public static int invoice_deleted = 0x7f0e006d;

        public static int invoice_details = 0x7f0e006e;

        public static int invoice_number = 0x7f0e006f;

        public static int invoice_saved = 0x7f0e0070;

        public static int no_invoices = 0x7f0e00aa;

        public static int notes = 0x7f0e00ac;

        public static int processing_image = 0x7f0e00af;

        public static int project_id = 0x7f0e00b0;

        public static int recent_invoices = 0x7f0e00b3;

        public static int retake = 0x7f0e00b4;

        public static int save = 0x7f0e00b5;

        public static int scan_invoice = 0x7f0e00b6;

        public static int scanning = 0x7f0e00b7;

        public static int search_invoices = 0x7f0e00b9;

        public static int storage_permission_required = 0x7f0e00bd;

        public static int tax_gst = 0x7f0e00c0;

        public static int use_photo = 0x7f0e00ca;

        public static int vendor_name = 0x7f0e00cc;

        public static int view_saved = 0x7f0e00cd;
    }

    public static final class style {
        private style() {}

        public static int Theme_Rallatix = 0x7f0f010d;

        public static int Theme_Rallatix_Splash = 0x7f0f010e;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f110000;
    }
}
