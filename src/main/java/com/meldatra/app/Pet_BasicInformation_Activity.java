package com.meldatra.app;

public class Pet_BasicInformation_Activity extends BaseActivity {
}
