/*
 * Lets the user search for a postal address and returns the chosen one to the calling activity.
 * The activity sets up the list and the search menu, forwards query submits and non-empty text
 * changes to AddressSearchViewModel, and shows whatever list the view model sends back through
 * showAddresses. The view model is attached in onResume and detached in onPause, so results and
 * errors reach this screen only while it is in the foreground. Tapping a row puts that Address in
 * the result intent with RESULT_OK and finishes; collapsing the search field leaves through
 * onBackPressed.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.utilities.OptixViewUtils;

public class AddressSearchActivity extends GenericActivity implements AddressSearchLifecycle.View {

    MultiAutoCompleteTextView textView;
    public static int ADDRESS_SEARCH_ACTIVITY = 8;

    private RecyclerView recyclerView;

    private AddressSearchViewModel viewModel;
    /**
     * Set by getAppComponent().inject(this) in onCreate, and needed before the view model is
     * built.
     */
    @Inject PrilatiaApplication app;

    /**
     * Builds the launch intent, storing the query under the "query" extra that
     * AddressSearchViewModel.initState reads and that later appears prefilled in the search field.
     */
    public static Intent getStartingIntent(Context context, String query) {
        Intent intent = new Intent(context, AddressSearchActivity.class);
        intent.putExtra("query", query);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_search);
        // Injection has to happen before the view model is created, because its constructor
        // receives the injected app.
        getAppComponent().inject(this);

        viewModel = new AddressSearchViewModel(app);
        // Reads the starting query from the launch intent here in onCreate, because
        // setupSearchView asks the view model for it once the menu is built.
        viewModel.initState(getIntent());

        Toolbar toolbar = findViewById(R.id.toolbar);

        if(toolbar != null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setTitle(R.string.AddressSearch_search);
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The adapter starts empty; rows appear only after showAddresses passes in a list.
        AddressAdapter listAdapter = new AddressAdapter(this, itemClickListener);
        recyclerView.setAdapter(listAdapter);
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Address address;
            // Maps the tapped row view back to its adapter position and then to its Address; an
            // unbound row gives a negative position, which ends with no selection.
            int position = recyclerView.getChildAdapterPosition(v);
            AddressAdapter adapter = (AddressAdapter) recyclerView.getAdapter();
            address = adapter.getItemFromPosition(position);
            if(address != null)
                addressSelected(address);
        }
    };

    /**
     * This class represents the footer view of the list recycler view.
     * */
    private static class FooterViewHolder extends RecyclerView.ViewHolder{
        TextView titleTextView;

        FooterViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            // Footer taps are handled here and do nothing, so they never reach itemClickListener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * This class represents a single address row of the list.
     * */
    private static final class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;

        AddressViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
        }
    }

    /**
     * Holds the current address list and builds every row from the same single-title layout; only
     * address rows get the shared click listener.
     */
    private final class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type value for which onCreateViewHolder builds a FooterViewHolder; any other type
         * builds an address row.
         */
        private static final int FOOTER_CELL = 1;

        private final List<Address> data = new ArrayList<>();
        private final LayoutInflater inflater;
        private final View.OnClickListener onClickListener;

        AddressAdapter(final Context context, final View.OnClickListener itemClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.onClickListener = itemClickListener;
        }

        /**
         * Replaces rather than appends: the list is cleared, refilled from the given list and
         * fully redrawn, so passing an empty list clears the screen.
         */
        public void setAddresses(final List<Address> addresses){
            data.clear();
            data.addAll(addresses);
            notifyDataSetChanged();
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.list_item_w_title, parent, false);
            RecyclerView.ViewHolder viewHolder;


            if (viewType == FOOTER_CELL) {
                viewHolder = new FooterViewHolder(itemView);
            } else {
                viewHolder = new AddressViewHolder(itemView);
                itemView.setOnClickListener(onClickListener);
            }

            return viewHolder;
        }

        @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Picks the binding by the holder's class: a footer shows fixed text and an address
            // row shows only the first address line.
            if(holder instanceof FooterViewHolder){
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.titleTextView.setText("Add address manually");
            }else if(holder instanceof AddressViewHolder){
                // The adapter position indexes straight into data, because no position is set
                // aside for a footer.
                Address address = data.get(position);
                AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
                addressViewHolder.titleTextView.setText(address.getAddressLine(0));
            }
        }

        /**
         * Counts address rows only; no extra row is added for a footer.
         */
        @Override public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Returns null for negative positions such as RecyclerView.NO_POSITION (-1), so taps on
         * rows that are not bound are ignored.
         */
        private Address getItemFromPosition(int position){
            return position > -1 ? data.get(position) : null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final MenuItem searchItem;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_menu_address_list, menu);

        // The search action view exists only after the menu is inflated, which is why it is set up
        // here and not in onCreate.
        searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        setupSearchView(searchItem, searchView);
        return true;
    }

    private void setupSearchView(MenuItem searchItem, SearchView searchView){

        OptixViewUtils.removeHorizontalLineFromSearchView(searchView);
        searchView.setQueryHint(getString(R.string.AddressSearch_search));
        // Submits forward the query to the view model; text changes forward non-empty text and
        // clear the list for null or empty text.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                viewModel.searchAddress(query);
                // Returning false lets the SearchView carry out its default submit action as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // Clearing the field empties the list locally instead of sending an empty search
                // to the view model.
                if(query != null && query.length() > 0)
                    viewModel.searchAddress(query);
                else
                    showAddresses(new ArrayList<Address>());
                return false;
            }
        });

            // Collapsing the search field closes the screen through onBackPressed; returning false
            // refuses the collapse itself while the activity finishes.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    AddressSearchActivity.this.onBackPressed();
                    return false;
                }
            });

        // Links the search view to this activity's searchable configuration, obtained from the
        // system SearchManager.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        //show given query
        searchItem.expandActionView();
        searchView.setQuery(viewModel.getGivenQuery(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {
            // The toolbar Up arrow behaves the same as Back.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching also starts the view model's current-location lookup, so that lookup runs
        // again every time the screen resumes.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching clears the view model's subscriptions and drops its reference to this
        // activity.
        viewModel.onViewDetached();
    }

    /**
     * Called by the view model with each search result; the new list replaces whatever was shown
     * before.
     */
    @Override
    public void showAddresses(List<Address> data) {
        ((AddressAdapter)recyclerView.getAdapter()).setAddresses(data);
    }

    //return the selection to the calling activity
    public void addressSelected(Address value){
        // Address is Parcelable, so the whole object goes into the result intent under the
        // "address" key.
        Intent intent = new Intent();
        intent.putExtra("address", value);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean fullScreen) {
        // fullScreen is passed unchanged to the loading-screen methods inherited from the base
        // activity.
        if(refreshing) showLoadingScreen(fullScreen);
        else hideLoadingScreen(fullScreen);
    }

    @Override
    public void showError(int errorCode, String title, String message) {
        // Hides the non-fullscreen loading indicator before showing the toast, so a failed search
        // does not leave the screen looking busy.
        showRefreshing(false, false);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
