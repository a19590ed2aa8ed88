/*
 * A paged list of articles that can be filtered by source. items, hasMore, listUrl and contentView
 * come from PagedListFragment. showItems appends each parsed page to items, and onContentReady
 * wraps that same list in a MixedListAdapter. The category button fetches the article sources and
 * shows them in a picker dialog. Choosing a source resets sorting, sets the source filter and
 * title, and runs the loaders again.
 */
package ro.dornevik.main.controllers.articles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.dornevik.android.explorero.R;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dornevik.main.AppDefaults;
import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.adapters.ItemNameAdapter;
import ro.dornevik.main.adapters.MixedListAdapter;
import ro.dornevik.main.controllers.PagedListFragment;
import ro.dornevik.main.helpers.ViewUtils;
import ro.dornevik.main.helpers.api.ApiQuery;
import ro.dornevik.main.helpers.api.ApiRequest;
import ro.dornevik.main.helpers.parsers.ArticlesParser;
import ro.dornevik.main.helpers.parsers.ItemListBuilder;
import ro.dornevik.main.models.LocationTag;
import ro.dornevik.main.models.api.Article;
import ro.dornevik.main.models.api.InfoField;
import ro.dornevik.main.views.EVActionBarButton;
import ro.dornevik.main.views.ad.EVAdDornevikView;

public class ArticleListFragment extends PagedListFragment {

    /**
     * Null until onContentReady runs; updateActionBar relies on it being set.
     */
    private MixedListAdapter adapter = null;
    private ListView listView;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.list_articles_fragment, menu); // Inflate my menu resource file

        MenuItem item = menu.findItem(R.id.action_show_category);
        final EVActionBarButton button = (EVActionBarButton)MenuItemCompat.getActionView(item);
        button.apply(AppDefaults.ActionButtonIcons.categoryIcon());
        button.setAction(new Runnable() {
            @Override
            public void run() {
                showCategoryPicker();
            }
        });
    }

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list view is looked up before the super call, so it exists once content is ready.
        listView = (ListView) contentView.findViewById(R.id.list_view);

        super.onActivityCreated(savedInstanceState);
    }

    
    @Override
    protected void onContentReady() {
        EVAdDornevikView.OnAdActionListener actionHandler = new EVAdDornevikView.OnAdActionListener() {
            @Override
            public void onAdAction(InfoField infoField) {
                ((EVMainActivity) getActivity()).handleAction(infoField);
            }
        };
        // The adapter shares the items list, so pages appended in showItems appear after
        // updateActionBar calls notifyDataSetChanged.
        adapter = new MixedListAdapter(getActivity(), items, hasMore, actionHandler);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(createItemClickListener());

        // The scroll listener comes from the superclass's inflateContentStub.
        listView.setOnScrollListener(inflateContentStub(7));
        showContent();
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(getActivity()==null){
                    return;
                }

                // Positions at or past items.size() are ignored, and only Article rows act on a
                // tap; ad rows go through actionHandler instead.
                if (i >= items.size()) {
                    return;
                }

                Object item = items.get(i);

                if(item instanceof  Article) {
                    Article article = (Article)item;
                    EVMainActivity mainActivity = (EVMainActivity)getActivity();
                    if(mainActivity!=null && !mainActivity.isFinishing()) {
                        mainActivity.handleAction(article.getAction());
                    }
                }

            }
        };
    }

    
    @Override
    protected void showItems(JSONObject response, int offset) {
        ArticlesParser deliveryItemsParser=new ArticlesParser(response);
        ArrayList<Object> parsed = deliveryItemsParser.getItems();
        // New pages are appended, never replacing earlier items.
        items.addAll(parsed);
    }

    
    @Override
    protected void updateActionBar() {
        adapter.notifyDataSetChanged();
    }

    private void showCategoryPicker() {
        ApiQuery apiQuery = ApiQuery.articleSources();
        // The loading dialog is hidden in every callback path.
        EVAppController.getInstance().showLoadingDialog(getActivity());
        ApiRequest apiRequest = ApiRequest.Builder
                .get(apiQuery.signedUrl())
                .authenticate()
                .setCallback(new ApiRequest.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response, boolean probablyEmpty) {
                        showSourceFilter(response, true);
                        EVAppController.getInstance().hideLoadingDialog();
                    }

                    @Override
                    public void onError(String message) {
                        EVAppController.getInstance().hideLoadingDialog();
                        showErrorPage();
                    }

                    @Override
                    public void onNetworkFailure() {
                        EVAppController.getInstance().hideLoadingDialog();
                        showNoInternetPage();
                    }
                }).build();
        apiRequest.start();

    }

    public void showSourceFilter(JSONObject response, final boolean takeToTop){

        // With no sources, or an empty array, no dialog is opened.
        if( response == null || response.optJSONArray("article_sources") == null || response.optJSONArray("article_sources").length()<=0) {
            return;
        }


        JSONArray allItems = response.optJSONArray("article_sources");

        final EVMainActivity mainActivity = (EVMainActivity) getActivity();
        if (mainActivity != null) {
            // Sources are parsed before posting to the UI thread; the dialog is built only while
            // the activity exists.
            final ArrayList<LocationTag> sourceItems = new ItemListBuilder(allItems, mainActivity.getApplicationContext()).getItems();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater factory = getActivity().getLayoutInflater();
                    final View view = factory.inflate(R.layout.dialog_filters_layout, null);
                    ListView list = (ListView) view.findViewById(R.id.popup_list);
                    ItemNameAdapter adapter = new ItemNameAdapter(getActivity().getApplicationContext(), R.layout.dialog_filters_list_item, sourceItems);
                    list.setAdapter(adapter);

                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(view)
                            .setNegativeButton(getActivity().getResources().getString(R.string.label_cancel), cancelListener)
                            .setTitle(getResources().getString(R.string.popup_filter_title));

                    final AlertDialog dialog = builder.create();

                    // When takeToTop is false, the dialog is made non-focusable and switched to
                    // full screen on show; the category button always passes true.
                    if (!takeToTop) {
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                ViewUtils.setFullScreen(dialog.getWindow());
                            }
                        });
                    }

                    dialog.show();

                    // The listener is set after the dialog is shown. It reads the LocationTag from
                    // the row's name view tag rather than from the position.
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Sorting is reset before the source filter is set, so the reload uses
                            // only the new source.
                            listUrl.resetSorting();
                            listUrl.setForSource(((LocationTag) view.findViewById(R.id.name).getTag()).getId());
                            String title = ((LocationTag) view.findViewById(R.id.name).getTag()).getName();
                            setTitle(title);

                            // Reloads the list with the new source filter; the dialog is dismissed
                            // after that.
                            runLoaders();

                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_articles;
    }

}
