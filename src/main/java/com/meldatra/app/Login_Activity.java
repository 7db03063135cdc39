package com.meldatra.app;

public class Login_Activity extends BaseActivity {
}
