package com.meldatra.app;

public class PersonBasicInformation_Activity extends BaseActivity {
}
