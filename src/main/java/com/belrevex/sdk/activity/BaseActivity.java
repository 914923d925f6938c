/*
 * Hosts a stack of fragments in one container and routes the back key to whichever fragment is on
 * top. Each fragment is committed with its simple class name as both its tag and its back-stack
 * entry name. Fragments that implement ActivityCallBack are registered in callBacks under that
 * same name, so the name of the top back-stack entry is the key to its callback. Subclasses supply
 * the container id. addFragment, cleanFragmentShowOnly and removeFragment keep the map in step
 * with the stack as entries are pushed and popped.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.KeyEvent;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.callback.ActivityCallBack;
import com.belrevex.sdk.fragment.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity{
    /**
     * Keyed by simple class name, so two callbacks of the same class share one slot and the later
     * one replaces the earlier.
     */
    private Map<String,ActivityCallBack> callBacks = new HashMap<String,ActivityCallBack>();

    private static final String TAG ="fastaccess_account";



    public void removeCallBack(ActivityCallBack callBack){
        if(null != callBack){
            callBacks.remove(callBack.getClass().getSimpleName());
        }
    }

    public void setCallBack(ActivityCallBack callBack) {
        if(null != callBack){
            callBacks.put(callBack.getClass().getSimpleName(),callBack);
        }
    }

    /**
     * Container view id that every replace targets; it must exist in the layout the subclass sets
     * as content.
     */
    protected abstract int getFragmentContentId();

    public void addFragment(BaseFragment fragment,boolean addToBackStack){
        if(fragment !=null && !isFinishing()){
            int count = this.getFragmentManager().getBackStackEntryCount();
            final String tagName = fragment.getClass().getSimpleName();
            LogUtil.d(TAG,"addFragment,getBackStackEntryCount="+count+",tagName="+tagName+",addToBackStack="+addToBackStack);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft =fm.beginTransaction();
            // replace removes whatever fragment is in the container, so only the new one is shown;
            // popping this entry brings the previous one back.
            ft.replace(getFragmentContentId(), fragment,tagName);
            if(addToBackStack){
                ft.addToBackStack(tagName);
            }
            // Allowing state loss lets this run after onSaveInstanceState without an
            // IllegalStateException, at the cost of the transaction being dropped if saved state
            // is later restored.
            ft.commitAllowingStateLoss();
            // Registration uses the same simple name as the tag, which is the key onKeyDown and
            // removeFragment look up.
            if(fragment instanceof ActivityCallBack){
                setCallBack((ActivityCallBack)fragment);
            }
        }
    }

    /**
     * Convenience form that always pushes onto the back stack.
     */
    public void addFragment(BaseFragment fragment){
        addFragment(fragment,true);
    }

    public void cleanFragmentShowOnly(BaseFragment fragment){
        int count = this.getFragmentManager().getBackStackEntryCount();
        if(count > 0){
            // Walks from the top entry down. popBackStack only queues a pop, so the stack and its
            // indices stay unchanged during the loop; with entries [A, B, C], i = 3, 2, 1 reads C,
            // B, A, drops their callbacks and queues three pops.
            for( int i = count ; i > 0; i--){
                FragmentManager.BackStackEntry backStackEntryAt = this.getFragmentManager().getBackStackEntryAt(i - 1);
                final String tagName = backStackEntryAt.getName();
                if(null != callBacks && !callBacks.isEmpty()){
                    callBacks.remove(tagName);
                }
                try{
                    this.getFragmentManager().popBackStack();
                }catch (Exception t){
                    t.printStackTrace();
                }
            }
            try{
                // Runs the queued pops at once, so the back-stack count is zero by the time
                // addFragment logs and commits.
                this.getFragmentManager().executePendingTransactions();
            }catch (Exception t){
                t.printStackTrace();
            }
        }
        // Because addToBackStack is true, the new fragment becomes the single entry, so a later
        // back press reaches count == 1 in onKeyDown and finishes the activity.
        this.addFragment(fragment);
    }

    public void removeFragment(){
        int count = this.getFragmentManager().getBackStackEntryCount();
        FragmentManager.BackStackEntry backStackEntryAt = this.getFragmentManager().getBackStackEntryAt(count - 1);
        final String tagName = backStackEntryAt.getName();
        LogUtil.d(TAG,"removeFragment,getBackStackEntryCount="+count+",tagName="+tagName);

        // With one entry left, popping would leave an empty container, so the activity is finished
        // instead.
        if(count >1){
            try{
                this.getFragmentManager().popBackStack();
            }catch (Exception t){
                t.printStackTrace();
            }
            // The callback is dropped only when a pop happened; on finish the map is left as it
            // is.
            if(null != callBacks && !callBacks.isEmpty()){
                callBacks.remove(tagName);
            }
        }else{
            finish();
        }
    }

    public Fragment getCurrentFragment() {
        // The top (last added) entry; throws when the back stack is empty.
        FragmentManager.BackStackEntry backStackEntryAt = this.getFragmentManager().getBackStackEntryAt(this.getFragmentManager().getBackStackEntryCount() - 1);
        final String fragmentTag = backStackEntryAt.getName();
        return (BaseFragment)getFragmentManager().findFragmentByTag(fragmentTag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A registered callback for the top fragment gets the first chance; if it returns true,
        // the key is consumed and nothing is popped.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            int count = this.getFragmentManager().getBackStackEntryCount();
            if(count >0){
                FragmentManager.BackStackEntry backStackEntryAt = this.getFragmentManager().getBackStackEntryAt(count - 1);
                final String tagName = backStackEntryAt.getName();
                if(null != callBacks && !callBacks.isEmpty()){
                    ActivityCallBack callBack = callBacks.get(tagName);
                    if(null != callBack){
                        boolean handled = callBack.onBackPressed();
                        if(handled){
                            return true;
                        }
                    }
                }
            }
            // Reached when there is no callback or it declines: the last entry finishes the
            // activity, and with more entries the default handling in super takes over.
            if(count == 1){
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
}
