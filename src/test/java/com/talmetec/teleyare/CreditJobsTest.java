package com.talmetec.teleyare;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.language.Language;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CreditJobsTest extends AppTestBase {
    @Test
    public void probe() throws Exception {
        signIn("09120000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        System.out.println("MAIN texts: " + texts(main.getWindow().getDecorView()));
        RecyclerView rv = main.findViewById(R.id.frameNavigation).findViewById(R.id.recyclerView);
        System.out.println("drawer count " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
    }
}
