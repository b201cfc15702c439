/*
 * Lists the comments left on an expert in a RecyclerView. The expert is read from the arguments
 * under "EXPERT_EXTRA". Without one, no request is made. When the profile's comment count is zero
 * the request is skipped and the wait layout is hidden. Otherwise GetExpertComments fetches the
 * comments, and success builds the adapter. Success, failure and error each hide the wait layout.
 */
package com.talmetec.teleyare.fragments.expert.profile.tabs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.expert.comment.CommentModel;
import com.talmetec.teleyare.classes.expert.comment.ExpertCommentAdapter;
import com.talmetec.teleyare.classes.expert.comment.GetExpertComments;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

public class ExpertProfileCommentsFragment extends BaseFragment {

    private RecyclerView listView;
    public ViewGroup lyPleaseWait;
    public TextView tvCommentsHeader;
    public TextView tvAboutMeContent;
    private User expert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expert_profile_comments, container, false);
        Bundle bundle = getArguments();
        // A local copy is read here and passed to the request; the field of the same name is not
        // assigned.
        User expert = null;
        if (bundle != null) {
            expert = (User) bundle.getSerializable("EXPERT_EXTRA");
        }
        listView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvAboutMeContent = (TextView) rootView.findViewById(R.id.tvAboutMeContent);
        lyPleaseWait = (ViewGroup) rootView.findViewById(R.id.lyPleaseWait);
        tvCommentsHeader = (TextView) rootView.findViewById(R.id.tvComment);
        // With no expert in the arguments nothing is fetched, and the wait layout stays as the
        // layout file sets it.
        if (expert != null) {
            m_makeRequestForComments(expert, rootView);
        }
        return rootView;
    }

    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);
    }

    /**
     * The header stays visible only when the fetched list is empty. One or more comments hide it.
     */
    private void m_init_CommentCount(int count){
        if (count>0)
            tvCommentsHeader.setVisibility(View.GONE);
    }


    private void m_makeRequestForComments(User ex, final View view) {
        // Clears any earlier adapter so a previous list is not shown while the new request runs.
        listView.setAdapter(null);
        final java.lang.String expertUUID = ex.getUuid();
        Log.i("LOG", "expert uuid for comments = " + expertUUID);
        // Trusts the comment count already in the profile to avoid a network call. A count of 0
        // only hides the wait layout and leaves the RecyclerView empty.
        if (ex.getCountComments() == 0)
            lyPleaseWait.setVisibility(View.GONE);
        else
            new GetExpertComments(getBaseActivity())
                    .sendRequest(expertUUID, new GetExpertComments.Listener() {
                        @Override
                        public void onSuccess(ArrayList<CommentModel> mComments) {
                            lyPleaseWait.setVisibility(View.GONE);
                            m_init_CommentCount(mComments.size());
                            ExpertCommentAdapter adapter = new ExpertCommentAdapter(mComments, getActivity());
                            // The photo-click handler is empty, so tapping a commenter's photo
                            // does nothing.
                            adapter.setmListener(new ExpertCommentAdapter.ExpertCommentAdapterListener() {
                                @Override
                                public void onUserPhotoClick(CommentModel commentModel, ImageView image) {
                                }
                            });
                            listView.setAdapter(adapter);
                        }

                        @Override
                        public void onFail(Throwable t) {
                            lyPleaseWait.setVisibility(View.GONE);
                            // Failure and server error both show the same timeout message,
                            // anchored to the fragment's root view.
                            ViewManager.getInstance().showMessageErrorForTimeout(view);
                        }

                        @Override
                        public void onError(java.lang.String error) {
                            lyPleaseWait.setVisibility(View.GONE);
                            ViewManager.getInstance().showMessageErrorForTimeout(view);
                        }
                    });
    }
}
