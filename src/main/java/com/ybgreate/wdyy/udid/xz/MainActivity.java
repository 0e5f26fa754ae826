package com.ybgreate.wdyy.udid.xz;

import android.app.Activity;
import android.os.Bundle;

import com.dravotor.fire.utils.AgreementUtil;
import com.google.extra.GameHelper;

// The launcher activity: hands itself to GameHelper, then runs both consent flows.
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GameHelper.getInstance().setActivity(this);
        AgreementUtil.initView(this);
        AgreementUtil.checkPrivacy(this);
    }
}
