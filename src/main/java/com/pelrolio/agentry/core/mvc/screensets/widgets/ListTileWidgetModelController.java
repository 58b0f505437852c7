package com.pelrolio.agentry.core.mvc.screensets.widgets;

import com.pelrolio.agentry.core.mvc.screensets.DetailScreenView;
import com.sap.mobile.platform.core.openui.ActionEnableType;
import com.sap.mobile.platform.core.openui.ActionResult;

/**
 * Model of a list whose rows are drawn as tile screens, with inline add and edit tiles, search
 * and sections. The create...Tile methods build a tile screen and return its view.
 */
public interface ListTileWidgetModelController extends ListWidgetModelController, ScanEnabledWidgetModelController {

    DetailScreenView createDisplayTile(int row);

    /**
     * @return the selected tile of the row, or null when the list has no selected tile.
     */
    DetailScreenView createSelectedTile(int row);

    DetailScreenView createSearchTile(int row);

    /**
     * @return an inline transaction tile editing the row.
     */
    DetailScreenView createEditTile(int row);

    /**
     * @return an inline transaction tile adding a row.
     */
    DetailScreenView createAddTile();

    /**
     * Releases every tile except the open inline transaction tiles.
     */
    void dropAllNonTransactionTiles();

    // Actions
    boolean hasSingleClickAction();

    boolean hasAddAction();

    boolean hasInlineAddTile();

    boolean hasEditAction();

    boolean hasInlineEditTile();

    ActionEnableType getSingleClickActionEnableType(int row);

    ActionResult executeSingleClickAction();

    ActionResult executeAddAction();

    ActionResult executeInlineAddTileAsAction();

    ActionResult executeEditAction();

    ActionResult executeInlineEditTileAsAction();

    // Search
    boolean searchSupported();

    String getSearchFieldHintText();

    /**
     * Limits the display rows to those matching the text; "" ends the search.
     * @return the number of matching rows.
     */
    int search(String text);

    /**
     * Selects the row at the given position of the search results.
     */
    void selectPropertyFromSearchResults(int row);

    // Sections
    boolean listSectionsEnabled();

    boolean listSectionIndexEnabled();

    int displaySectionCount();

    String displayLabelForSection(int section);

    int absoluteRowForSectionRow(ListControlSectionPosition position);

    int sectionForAbsoluteRow(int row);

    // Scan filter
    boolean isListScanFiltered();

    String getScanFilterString();

    void clearScanFilter();
}
