// Stand-in for the vendor's SwipeItemMangerImpl (not available from any registry): keeps which rows of a
// swipe list are open and refreshes the adapter when that changes. The app's adapters keep their swipe
// layouts themselves and bind none here, so this manager holds no layouts.
package huawei.android.widget;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SwipeItemMangerImpl implements SwipeItemMangerInterface {
    private final SwipeAdapterInterface adapter;
    private final Set<Integer> openPositions = new LinkedHashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Single;

    public SwipeItemMangerImpl(SwipeAdapterInterface adapter) {
        this.adapter = adapter;
    }

    @Override
    public void openItem(int position) {
        if (mode == Attributes.Mode.Single) {
            openPositions.clear();
        }
        openPositions.add(position);
        adapter.notifyDatasetChanged();
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        adapter.notifyDatasetChanged();
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        openPositions.clear();
    }

    @Override
    public void closeAllItems() {
        openPositions.clear();
        adapter.notifyDatasetChanged();
    }

    @Override
    public List<Integer> getOpenItems() {
        return new ArrayList<>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return new ArrayList<>();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
    }
}
