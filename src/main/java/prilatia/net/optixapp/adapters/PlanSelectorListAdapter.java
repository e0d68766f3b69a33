/*
 * Pages through member plans, one PlanListingFragment per plan, using FragmentStatePagerAdapter. A
 * position-to-fragment map is kept in step with the pager: getItem and instantiateItem add entries
 * and destroyItem removes them, so the map holds only the pages that are currently alive.
 * selectFragment walks that map to mark one page's card as selected and clear the others'
 * selection, so pages that are not alive are not updated.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.fragments.PlanListingFragment;

public class PlanSelectorListAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    ArrayList<MemberPlan> planArrayList;
    /**
     * Maps pager positions to live fragments; it is the only source selectFragment uses to reach
     * the pages.
     */
    HashMap<Integer, PlanListingFragment> fragmentHashMap;




    public PlanSelectorListAdapter(FragmentManager fragmentManager, Context context, ArrayList<MemberPlan> planArray){

        super(fragmentManager);

        mContext = context;
        planArrayList = planArray;
        fragmentHashMap = new HashMap<>();

    }

    @Override
    public PlanListingFragment getItem(int position) {

        PlanListingFragment fragment = null;

        // Returns null for an empty plan list or a null plan entry; the position must be within
        // the list, or get throws.
        if(planArrayList.size() > 0 && planArrayList.get(position) != null){

            fragment = PlanListingFragment.newInstance(planArrayList.get(position));
            fragmentHashMap.put(position, fragment);
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // Also covers pages restored from saved state, for which getItem is not called.
        if(object instanceof PlanListingFragment){
            fragmentHashMap.put(position, (PlanListingFragment) object);
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropping the entry keeps destroyed fragments out of selectFragment.
        fragmentHashMap.remove(position);
    }

    @Override
    public int getCount() {
        return planArrayList.size();
    }

    /**
     * With pages 1, 2 and 3 alive and index 2, page 2 is selected and pages 1 and 3 are cleared;
     * an index with no live page clears every live page.
     */
    public void selectFragment(int index){

        Iterator iterator = fragmentHashMap.entrySet().iterator();

        while (iterator.hasNext()){

            // The raw iterator needs this cast; the entries really are Integer to
            // PlanListingFragment pairs because only those types are put into the map.
            Map.Entry<Integer, PlanListingFragment> pair = (Map.Entry)iterator.next();
            PlanListingFragment fragment = pair.getValue();

            if(fragment != null){
                if(index == pair.getKey()){
                    fragment.setCardSelected(true);
                }else{
                    fragment.setCardSelected(false);
                }
            }
        }
    }
}
