/*
 * Shows one walkthrough page. newInstance stores a title, an explanation, a third text under the
 * "IRANCELL" key and an image resource id in the argument Bundle. onCreate copies the texts into
 * fields, and onCreateView writes them into three TextViews. The image is not drawn here;
 * FirstStartFragment reads it through getExplainImageResId.
 */
package com.talmetec.teleyare.fragments.firststart;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.BaseFragment;

public class FirstStartPageFragment extends BaseFragment {
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_EXPLAIN = "ARG_EXPLAIN";
    private static final String ARG_RES_IMAGE_ID = "ARG_RES_IMAGE_ID";

    private String title;
    private String mExplain;
    private String irancell;

    public FirstStartPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Arguments are read before super.onCreate, and the title also fills the inherited mTitle
        // field; getArguments() is null for a fragment not built through newInstance, so this line
        // would throw.
        title = mTitle = getArguments().getString(ARG_TITLE);
        mExplain = getArguments().getString(ARG_EXPLAIN);
        // This literal key must match the one newInstance writes.
        irancell = getArguments().getString("IRANCELL");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first_start_page, container, false);

        m_init_tvExplain(rootView);
        m_init_tvTitle(rootView);
        m_init_tvIrancell(rootView);

        return rootView;
    }

    /**
     * Reads the Bundle rather than a field, so it works whether or not onCreate has run yet.
     */
    public int getExplainImageResId() {
        return getArguments().getInt(ARG_RES_IMAGE_ID);
    }

    private void m_init_tvExplain(View rootView) {
        TextView tvExplain =  (TextView)rootView.findViewById(R.id.tvExplain);
        // A bare float size is taken as scaled pixels (sp).
        tvExplain.setTextSize(12.0F);
        tvExplain.setText(mExplain);
    }

    private void m_init_tvIrancell(View rootView) {
        TextView tvIrancell =  (TextView)rootView.findViewById(R.id.tvIrancell);
        tvIrancell.setTextSize(12.0F);
        tvIrancell.setText(irancell);
    }

    private void m_init_tvTitle(View rootView) {
        TextView tvTitle =  (TextView)rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
    }

    /**
     * All page data goes into the arguments so that it can be restored when the system recreates
     * the fragment.
     */
    public static FirstStartPageFragment newInstance(String title, String explain, String irancell, int resImageId) {
        Log.i("title",title);
        Log.i("explain",explain);
        FirstStartPageFragment fragment = new FirstStartPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_EXPLAIN, explain);
        args.putString("IRANCELL", irancell);
        args.putInt(ARG_RES_IMAGE_ID, resImageId);
        fragment.setArguments(args);
        return fragment;
    }
}
