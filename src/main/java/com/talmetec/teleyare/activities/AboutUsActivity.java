/*
 * Shows an about screen whose texts come from the shared Language instance and whose phone, email
 * and site labels hand off to another app when tapped. onCreate binds the layout, action bar and
 * click listeners once, while onResume rewrites every label each time the screen returns to the
 * front.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.core.common.update.manager.UpdateManager;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.language.Language;

public class AboutUsActivity extends BaseActivity {

    private Language mLanguage ;
    /**
     * Static, so it is shared by every instance of this screen and keeps the value loaded by the
     * latest onCreate.
     */
    private static String TEYEYARE_TELEPHONE ;
    private static final String TELEYARE_EMAIL = "info@company.example";
    private static final String TELEYARE_SITE = "www.company.example";
    private static final String URL_OF_ABOUT_US = "http://about.example/aboutUs/" ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        mLanguage = Language.getInstance(this) ;
        TEYEYARE_TELEPHONE = mLanguage.getText("info_teleyare_phone") ;

        initActionBar();

        m_init_tvTel() ;
        m_init_tvEmail() ;
        m_init_tvSite() ;


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are set here rather than in onCreate, so they are refreshed from Language every
        // time the screen resumes.
        m_init_language() ;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the action bar shows no option entries.
        return true ;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The up arrow closes this screen, and the event still goes on to the superclass.
            case android.R.id.home:
                finish();
                break ;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each label text is fetched from mLanguage by key and then passed through Language.getText
     * again before display. The version label joins the translated word, a space and
     * UpdateManager's current version name, so "Version" and "2.0" give "Version 2.0" before that
     * second lookup.
     */
    private void m_init_language(){

        ((TextView)findViewById(R.id.tvTitle)).setText(Language.getInstance(this)
                .getText(mLanguage.getText("about_us")));
        ((TextView)findViewById(R.id.tvVersion)).setText(Language.getInstance(this)
                .getText(mLanguage.getText("version")+" "+new UpdateManager(this).getCurrentVersionName()));
        ((TextView)findViewById(R.id.tvTeleyareExplain)).setText(Language.getInstance(this)
                .getText(mLanguage.getText("experts_social_media")));
        ((TextView)findViewById(R.id.tvMoreExplain)).setText(Language.getInstance(this)
                .getText(mLanguage.getText("explain_about_teleyare")));

        ((TextView)findViewById(R.id.tvTel)).setText(Helper.ConvertLatinNumberToPesian1
                ("000-00000000"));
        ((TextView)findViewById(R.id.tvEmail)).setText(TELEYARE_EMAIL);
        ((TextView)findViewById(R.id.tvSite)).setText(TELEYARE_SITE);

    }

    private void m_init_tvSite() {
        findViewById(R.id.tvSite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://"+TELEYARE_SITE;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    private void m_init_tvEmail() {
        findViewById(R.id.tvEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendEmail = new Intent(Intent.ACTION_SEND);
                // Uri.fromParts builds an encoded mailto URI, and ACTION_SENDTO with it is matched
                // by apps that handle mailto; the chooser lets the user pick one.
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", TELEYARE_EMAIL, null));

                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
    }

    private void m_init_tvTel() {
        findViewById(R.id.tvTel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user places
                // the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:+980000000000"));
                startActivity(intent);
            }
        });
    }

}
