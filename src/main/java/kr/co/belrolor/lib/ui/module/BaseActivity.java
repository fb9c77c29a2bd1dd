/*
 * Hosts every screen fragment in one container view and routes all navigation requests from the
 * fragment base classes through one FragmentManager. startFragment clears the whole back stack and
 * installs a new root screen. replaceFragment and addFragment push back-stack entries with slide
 * animations, and popBackStack undoes the newest entry. Tags default to the fragment's class name,
 * and getPrevFragment relies on a back-stack entry's name matching its fragment's tag. Fragments
 * and dialogs register themselves through setCurrentFragment and setCurrentDialogFragment, so the
 * activity can return the current dialog later.
 */
package kr.co.belrolor.lib.ui.module;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import kr.co.belrolor.bookmonster.R;
import kr.co.belrolor.lib.util.ALLog;
import kr.co.belrolor.lib.util.AladinUtil;

public class BaseActivity extends FragmentActivity {
    /**
     * Created in onCreate, so it is null until the activity has been created.
     */
    public Handler mHandler;
    /**
     * Set by the fragment base classes from their onActivityCreated; of the two, only the dialog
     * slot is read back, through getLastDialogFragment.
     */
    Fragment mFragment_currentView, mFragment_currentDilaogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every transaction in this class targets R.id.fragment_container, so this layout has to
        // provide that view.
        setContentView(R.layout.activity_base);
        mHandler = new Handler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Makes fragment the new root screen: all earlier back-stack entries are popped first, and the
     * replace itself is not added to the back stack.
     */
    public void startFragment(Fragment fragment, String TAG, boolean isAni) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry synchronously, so the replace
        // below starts from an empty stack.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction trans = fragmentManager.beginTransaction();
        // The four animations cover enter, exit, pop-enter and pop-exit; without isAni the replace
        // happens with no animation.
        if (isAni) {
            trans.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        }
        trans.replace(R.id.fragment_container, fragment, TAG);

        // commit throws IllegalStateException once the activity state has been saved; the
        // exception is printed and the screen change does not happen.
        try {
            trans.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 프라그먼트를 replace 할때는 스택을 추가한다.
     *
     * @param fragment
     * @param tag
     */
    public void replaceFragment(Fragment fragment, String tag) {
        // A null tag becomes the fragment's class name, which lets getPrevFragment find the
        // fragment by its back-stack entry name.
        replaceFragment(R.id.fragment_container, R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out, (tag == null) ? getTagByClassName(fragment) : tag, fragment, false);
    }

    /**
     * Stacks fragment over the current one with vertical slide animations; unlike replaceFragment,
     * a null tag is passed through unchanged.
     */
    public void addFragment(Fragment fragment, String tag) {
        replaceFragment(R.id.fragment_container, R.anim.slide_up_in, R.anim.slide_down_out, R.anim.slide_up_in, R.anim.slide_down_out, tag, fragment, true);
    }

    /**
     * Shared body of replaceFragment and addFragment. Both branches record a back-stack entry
     * named tag, so popBackStack can reverse either one. isAdd chooses between add, which keeps
     * the fragment below in place, and replace, which removes it.
     */
    private void replaceFragment(int containerId, int enter, int exit, int popEnter, int popExit, String tag, Fragment fragment, boolean isAdd) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.setCustomAnimations(enter, exit, popEnter, popExit);
        if (isAdd) {
            trans.addToBackStack(tag);
            trans.add(containerId, fragment, tag);
        } else {
            trans.addToBackStack(tag);
            trans.replace(containerId, fragment, tag);
        }

        // Here any Exception is caught and printed, not only IllegalStateException.
        try {
            trans.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back-stack entry is recorded with a null name rather than tag, and the same enter and
     * exit animations are reused for popping.
     */
    public void addFragment(int containerId, int enter, int exit, String tag, Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.setCustomAnimations(enter, exit, enter, exit);
        trans.addToBackStack(null);
        trans.add(containerId, fragment, tag);
        try {
            trans.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows fragment as a floating dialog when AladinUtil.isSW720 returns true for this activity.
     * Otherwise it goes into the container as a modal back-stack entry.
     */
    public void pushDialogFragmentIsTablet(DialogFragment fragment, String TAG) {
        if (AladinUtil.isSW720(this)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment.show(ft, TAG);
        } else
            pushModalFragment(fragment, TAG);
    }

    /**
     * show adds the dialog in this fresh transaction and commits it; no back-stack entry is
     * recorded.
     */
    public void pushDialogFragment(DialogFragment fragment, String TAG) {
        ALLog.em(this, "");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment.show(ft, TAG);
    }

    public void pushModalFragment(Fragment fragment, String tag) {
        addFragment(R.id.fragment_container, R.anim.slide_up_in, R.anim.slide_down_out, (tag == null) ? getTagByClassName(fragment) : tag, fragment);
    }

    private String getTagByClassName(Fragment clazz) {
        // A null fragment yields an empty tag instead of throwing.
        return clazz != null ? clazz.getClass().getName() : "";
    }

    /**
     * Returns true when an entry existed and a pop was requested; popBackStack is asynchronous, so
     * the entry is still present when this returns.
     */
    public boolean popBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        boolean isStack = false;

        if (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            isStack = true;
        }

        return isStack;
    }

    public void setCurrentFragment(Fragment fragment) {
        this.mFragment_currentView = fragment;
    }

    public void setCurrentDialogFragment(Fragment fragment) {
        this.mFragment_currentDilaogView = fragment;
    }

    /**
     * Returns the fragment the manager currently reports for the container, not the one stored by
     * setCurrentFragment.
     */
    public Fragment getLastFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment;
    }

    public Fragment getLastDialogFragment() {
        return mFragment_currentDilaogView;
    }

    /**
     * With two or more entries, looks up the fragment tagged with the name of the second-newest
     * entry; for example, with entries A, B, C it looks up tag B. With zero or one entry it takes
     * the first fragment the manager holds.
     */
    public Fragment getPrevFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = null;

        if (fm.getBackStackEntryCount() <= 1)
            fragment = fm.getFragments().get(0);
        else
            fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName());

        return fragment;
    }

    public Fragment findFragmentByTag(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        return fragment;
    }
}
