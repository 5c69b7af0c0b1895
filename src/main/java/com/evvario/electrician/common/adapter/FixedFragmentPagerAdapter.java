/*
 * Feeds fragments to a ViewPager, batching add, attach and detach operations into one
 * FragmentTransaction that instantiateItem or destroyItem open on first need and finishUpdate
 * commits. Each page is handed to the pager as a FragmentHolder carrying the fragment and the
 * position it was built for, and the pager passes these holders back to destroyItem,
 * setPrimaryItem, isViewFromObject and getItemPosition. A fragment is found again by a tag made
 * from the container id and the subclass's item tag. So when data changes, getItemPosition
 * recovers the item tag from the fragment's tag and asks getPositionForTag where that item now
 * sits. setPrimaryItem keeps curFragment as the one fragment with its menu and user-visible hint
 * turned on.
 */
package com.evvario.electrician.common.adapter;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public abstract class FixedFragmentPagerAdapter extends PagerAdapter {

    /**
     * Pending transaction shared by instantiateItem and destroyItem during one update; null
     * whenever nothing is queued.
     */
    private FragmentTransaction curTransaction = null;
    protected final FragmentManager fragmentManager;
    /**
     * Fragment made primary last, so that only one page at a time has its menu and visible hint
     * enabled.
     */
    private Fragment curFragment = null;

    public FixedFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added into the container by its id, and the id is also part of every
        // fragment tag, so a pager without an id cannot host pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        getItemId(position);
        // Fallback item tag used when getItemTag throws; the exception is swallowed and every
        // failing position gets this same tag.
        String tag = "exception";
        try {
            tag = getItemTag(position);
        } catch (Exception e) {
        }
        // Do we already have this fragment?
        String name = makeFragmentTag(
                container.getId(), tag);
        // A detached fragment stays in the FragmentManager under its tag, so it is reattached here
        // instead of being built again with getItem.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment,
                    makeFragmentTag(container.getId(), tag));
        }
        // New or reattached pages start with menu and hint off; setPrimaryItem turns them on for
        // whichever page becomes current.
        if (fragment != curFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return new FragmentHolder(fragment, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof FragmentHolder) {
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            // Detaching keeps the fragment registered under its tag so a later instantiateItem can
            // reattach it; the holder then drops its reference.
            curTransaction.detach(((FragmentHolder) object).fragment);
            ((FragmentHolder) object).fragment = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof FragmentHolder) {
            Fragment fragment = ((FragmentHolder) object).fragment;
            // The previous primary fragment is switched off before the new one is switched on, so
            // both are never visible at once.
            if (fragment != curFragment) {
                if (curFragment != null) {
                    curFragment.setMenuVisibility(false);
                    curFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                curFragment = fragment;
            }
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // Runs every queued operation at once, even after state was saved, then clears the
            // field so the next update opens a fresh transaction.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return ((FragmentHolder) o).fragment.getView() == view;
    }

    protected static String makeFragmentTag(int id, String tag) {
        // Example: id 7 with tag "a" gives "android:switcher:7:-a"; a null or empty tag gives
        // "android:switcher:7:-", which getFragmentItemKey reads back as "".
        return "android:switcher:" + id + ":-" + (TextUtils.isEmpty(tag) ? "" : tag);
    }

    public abstract Fragment getItem(int position);

    // Returns the part of the fragment tag that follows the "-" written by makeFragmentTag.
    private static String getFragmentItemKey(Fragment fragment) {
        String tag = fragment != null ? fragment.getTag() : null;
        if (tag != null) {
            // Everything after the first "-" is the item tag: an empty one gives "", and a tag
            // that itself contains "-" is kept whole.
            String[] split = tag.split("-", 2);
            if (split.length > 1) {
                return split[1];
            }
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The tag, together with the container id, is all that names a fragment, so two positions that
     * return the same tag share one fragment.
     */
    public abstract String getItemTag(int position);

    /**
     * Maps an item tag to its current position; a negative result or a thrown exception makes
     * getItemPosition report the page as gone.
     */
    public abstract int getPositionForTag(String tag);

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (null != object && object instanceof FragmentHolder) {
            FragmentHolder holder = (FragmentHolder) object;
            int position = -1;
            try {
                position = getPositionForTag(getFragmentItemKey(holder.fragment));
            } catch (Exception e) {
            }
            // Example: a holder built at position 2 whose tag now maps to 2 gives
            // POSITION_UNCHANGED; one that maps to 0 stores and returns 0; -1 gives POSITION_NONE,
            // so the pager destroys that page.
            if (position == holder.position) {
                return POSITION_UNCHANGED;
            } else if (position < 0) {
                return POSITION_NONE;
            } else {
                holder.position = position;
                return position;
            }
        }
        return super.getItemPosition(object);
    }

    /**
     * The adapter saves and restores nothing itself; pages are found again only through their
     * FragmentManager tags.
     */
    @Override
    public void restoreState(@Nullable Parcelable parcelable, @Nullable ClassLoader classLoader) {

    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Per-page object given to the ViewPager; getItemPosition updates position, and destroyItem
     * clears fragment.
     */
    static class FragmentHolder {
        Fragment fragment;
        int position;

        public FragmentHolder(Fragment fragment, int position) {
            this.fragment = fragment;
            this.position = position;
        }
    }

}
