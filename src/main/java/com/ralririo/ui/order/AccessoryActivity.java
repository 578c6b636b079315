/*
 * Hosts an AccessoryNewFragment as the whole screen, passing it the data, position, charge_ids,
 * cquantitys and description extras from the launching intent.
 */
package com.ralririo.ui.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralririo.cart.NewFormData;
import com.ralririo.ui.base.BaseActivity;

public class AccessoryActivity extends BaseActivity {

    private static final String TAG = AccessoryActivity.class.getSimpleName();

    private FragmentManager fm = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewFormData.GroupsBean groupBean = (NewFormData.GroupsBean) getIntent().getSerializableExtra("data");
        // Falls back to -1 when the extra is absent.
        int position = getIntent().getIntExtra("position", -1);
        String[] charge_ids = getIntent().getStringArrayExtra("charge_ids");
        String[] cquantitys = getIntent().getStringArrayExtra("cquantitys");
        String description = getIntent().getStringExtra("description");
        AccessoryNewFragment fragment = AccessoryNewFragment.newInstance(groupBean, position, charge_ids, cquantitys, description);
        // A null fragment from newInstance closes the activity before any transaction starts.
        if (fragment == null) {
            finish();
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // No content view is set; the fragment goes straight into the window's root content
        // container.
        ft.add(android.R.id.content, fragment);
        ft.commit();

    }
}
