package com.meldatra.app;

public class ResponseScreen_Activity extends BaseActivity {
}
