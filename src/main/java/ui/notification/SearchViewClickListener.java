/*
 * Expands the given SearchView whenever the view this listener is set on is clicked, so tapping
 * anywhere in the search bar opens it even with no text entered.
 */
package ui.notification;

import android.view.View;
import android.widget.SearchView;

/**
 *
 * SearchViewのクリックリスナクラス
 *
 */
public final class SearchViewClickListener implements View.OnClickListener{

    /**
     * クリック時に開くSearchView
     */
    public final SearchView searchView;

    /**
     * {@link SearchViewClickListener}生成子
     *
     * @param searchView SearchView
     */
    public SearchViewClickListener(final SearchView searchView) {
        this.searchView = searchView;
    }

    /**
     * クリック時イベント<br/>
     * テキスト未入力時にもSearchViewを開く<br/>
     */
    @Override
    public final void onClick(View v) {
        searchView.setIconified(false);
    }
}
