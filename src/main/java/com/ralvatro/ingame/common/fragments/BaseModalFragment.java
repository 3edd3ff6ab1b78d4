package com.ralvatro.ingame.common.fragments;

import com.ralvatro.ingame.core.BaseFragment;

/**
 * Fragment shown by ModalActivity. The activity shows the fragment with the highest view
 * priority; fragments of equal priority count as the same modal.
 */
public abstract class BaseModalFragment extends BaseFragment {

    private final int viewPriority;

    protected BaseModalFragment(int viewPriority) {
        this.viewPriority = viewPriority;
    }

    public int getViewPriority() {
        return viewPriority;
    }

    /**
     * Called by ModalActivity on back press.
     *
     * @return True if the back press is handled here, false to let the activity close the modal.
     */
    public boolean onBackPressed() {
        return false;
    }
}
