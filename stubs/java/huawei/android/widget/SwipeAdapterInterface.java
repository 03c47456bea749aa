// Stand-in for the vendor's SwipeAdapterInterface (not available from any registry).
package huawei.android.widget;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();
}
