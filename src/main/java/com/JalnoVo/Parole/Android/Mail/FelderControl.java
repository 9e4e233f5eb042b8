/*
 * Shows the Felder of the selected Knoten's content in a LazyListView and lets the user move,
 * delete, edit and add them. setSelection stores the Knoten, and reloadItems refills the shared
 * items list from its FelderList, but only when that list object has changed; storeItems writes
 * the edited items back to it. The adapter binds each Felder to a FelderRow, whose context menu
 * and edit button change items directly. Editing and adding run a FelderLoader through AsyncLoader
 * and update items in onLoaded. onCreateView must run before any row is built, since rows use
 * menuHost, selector and listView.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import lib.base.collections.ItemList;
import core.tools.text.StringUtils;

import com.JalnoVo.Android.Tools.AsyncLoader;
import com.JalnoVo.Android.Tools.ContextMenuBuilder;
import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Android.Tools.MenuClickListener;
import com.JalnoVo.Android.Widget.AutoSizeText;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Android.Widget.MoveAware;
import com.JalnoVo.Android.Widget.SelectionAware;
import com.JalnoVo.Android.Widget.SelfScrollableContainer;
import com.JalnoVo.Parole.Android.Classic.ClassicValue;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Felder;
import com.JalnoVo.Parole.FieldSpec;
import com.JalnoVo.Parole.FelderList;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.TreeNode;
import com.JalnoVo.TreeData.R;

import java.util.Objects;

public class FelderControl extends Fragment {

  /**
   * Working copy shown by the adapter; changes here reach currentList only through storeItems.
   */
  private ItemList<Felder> items = new ItemList<>();

  private View       rootView;
  private LazyListView listView;
  private LazyListView.ItemSelector selector;
  private DialogManager menuHost;
  /**
   * Package-private so FelderResizer can read the current unit through owner.resizer.
   */
  LazyListView.UnitResizer resizer;
  private Knoten     selection;
  /**
   * List that items were last loaded from; reloadItems compares it by identity and storeItems
   * writes back to it.
   */
  private FelderList currentList;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
    {
    menuHost = DialogManager.from(getActivity());
    rootView = inflater.inflate(R.layout.felder_control, container, false);
    listView = (LazyListView) rootView.findViewById(R.id.fc_felderList);
    // Passes 10 and 90 as the resizer's min and max, then restores the unit size saved in
    // preferences.
    resizer = new FelderResizer(this, Objects.requireNonNull(listView), 10f, 90f, true);
    resizer.setUnitSize(Prefs.AppSettings.felderUnitSize.get());
    listView.setUnitResizer(resizer);
    // Accepts every item, so any row can be selected before move mode starts.
    selector = Objects.requireNonNull(listView).new ItemSelector()
    {
      @Override
      public boolean canSelect(Object item)
        {
        return true;
        }

      };
    listView.setSelector(selector);
    ItemAdapter<Felder, FelderRow> adapter = new FelderAdapter();
    listView.setItems(adapter);
    adapter.setList(items);
    return rootView;
    }

  /**
   * Single view type: rows are created empty, filled by bindView through setFelder, and mapped
   * back to their Felder by getItem.
   */
  private class FelderAdapter extends ItemAdapter<Felder, FelderRow>
    {
    @Override
    protected int getViewType(Felder itemData)
      {
      return 0;
      }

    @Override
    protected Felder getItem(FelderRow row)
      {
      return row.getFelder();
      }

    @Override
    protected FelderRow createView(Felder item)
      {
      return new FelderRow();
      }

    @Override
    protected void bindView(FelderRow row, Felder item)
      {
      row.setFelder(item);
      }
    }

  private class FelderRow extends SelfScrollableContainer
                          implements MoveAware, SelectionAware
    {

    private AutoSizeText labelView, contentView;
    private View editButton;
    private ClassicValue classicValue;
    private Felder felder;


    public FelderRow()
      {
      // Inflating into this existing container does not call onFinishInflate on it, so the
      // constructor calls it to find the child views and build the menu.
      super(FelderControl.this.getActivity());
      FelderControl.this.getActivity()
          .getLayoutInflater()
          .inflate(R.layout.feld_zeile, this);

      onFinishInflate();
      }

    /**
     * One menu is registered on contentView and, through attachTo, on labelView; the handlers read
     * the row's felder at click time, so they follow rebinding.
     */
    private void buildMenu()
      {
      ContextMenuBuilder menu =
          new ContextMenuBuilder(contentView, R.menu.feld_zeile)
      {
        @Override
        protected boolean prepare(DialogManager.MenuContext context)
          {
          // Returning false when the row has no Felder keeps the menu from opening on an empty
          // row.
          context.target = felder;
          return context.target != null;
          }

        };

      menuHost.register(menu);

      menu.setHandler(R.id.menuItemFeld_move, new MenuClickListener()
      {
        @Override
        public boolean onClick(MenuItem item)
          {
          if (felder == null) return false;
          selector.select(felder);
          listView.setMoveMode(true);
          return true;
          }

        });

      menu.setHandler(R.id.menuItemFeld_delete, new MenuClickListener()
      {
        @Override
        public boolean onClick(MenuItem item)
          {
          if (felder == null) return false;
          // Removes only from the working list; the change is kept once storeItems runs.
          items.remove(felder);
          return true;
          }

        });

      menu.setHandler(R.id.menuItemFeld_edit, new MenuClickListener()
      {
        @Override
        public boolean onClick(MenuItem item)
          {
          return editFelder();
          }

        });

      menuHost.register(menu.attachTo(labelView));
      }

    /**
     * Returns true once the loader is started, or false when the row has no Felder.
     */
    private boolean editFelder()
      {
      if (felder == null) return false;
      DialogManager dialogManager = DialogManager.from(FelderControl.this.getActivity());
      new AsyncLoader<FelderLoader>(dialogManager)
      {
        @Override
        public FelderLoader create()
          {
          return new FelderLoader(dialogManager, felder);
          }

        @Override
        public void onLoaded(FelderLoader feld)
          {
          // A deleted result removes the old entry; otherwise a null result, or one that is sameAs
          // the original, leaves everything unchanged.
          if (feld.deleted)
            items.remove(felder);
          else
            {
            Felder newFelder = feld.getResult();
            if (newFelder == null) return;
            if (newFelder.sameAs(felder)) return;
            // The row is redrawn first, so if the old Felder is no longer in items (indexOf gives
            // -1) only the display changes; e.g. at index 3 it becomes items.set(3, newFelder).
            show(newFelder, loadClassic(newFelder));
            int index = items.indexOf(felder);
            if (index < 0) return;
            items.set(index, newFelder);
            }
          }

        }.execute();
      return true;
      }

    public Felder getFelder()
      {
      return felder;
      }

    @Override
    protected void onFinishInflate()
      {
      super.onFinishInflate();
      labelView = (AutoSizeText) findViewById(R.id.fz_label);
      contentView = (AutoSizeText) findViewById(R.id.fz_content);
      editButton = findViewById(R.id.fz_edit);
      editButton.setOnClickListener(new View.OnClickListener()
        {
        @Override
        public void onClick(View v)
          {
          editFelder();
          }

        });
      buildMenu();
      }

    @Override
    public void setMoveMode(boolean moveMode)
      {
      // The edit button is hidden, not just disabled, while in move mode.
      editButton.setVisibility(moveMode ? GONE : VISIBLE);
      }

    /**
     * Builds a ClassicValue only when the spec has flag 1024 set, using the fragment's selection;
     * otherwise returns null, and show then displays the raw Felder value.
     */
    private ClassicValue loadClassic(Felder felder)
      {
      if (felder == null) return null;
      FieldSpec fieldSpec = felder.getSpec();
      return fieldSpec == null || !fieldSpec.hasFlag((short) 1024)
             ? null
             : ClassicValue.create(getContext(), selection, felder);
      }

    @Override
    public void refresh(boolean allFields)
      {
      // Ignores allFields and redraws from the cached felder and classicValue.
      show(felder, classicValue);
      }

    private void show(Felder felder, ClassicValue classic)
      {
      if (felder == null) return;
      try
        {
        FieldSpec fs = felder.getSpec();
        String name = fs == null ? null : fs.getName();
        // Text from the ClassicValue takes precedence over the Felder's own value; a null value
        // shows as empty text.
        String value = classic == null ? felder.getValue() : classic.getText();
        labelView.setText(name == null ? "" : name);
        contentView.setText(value != null ? StringUtils.formatForDisplay(value) : "");
        // Plain fields are always editable; fields backed by a ClassicValue are editable only when
        // ParoleActivity.current allows classic editing.
        editButton.setEnabled(classic == null || ParoleActivity.current.isClassicEditingAllowed());
        }
      catch (Exception e)
        {
        // Display errors are logged and not rethrown, so the row may be left partly updated.
        Log.e("Felder", "feld", e);
        }
      }

    public void setFelder(Felder felder)
      {
      this.felder = felder;
      // Computed once per bind and reused by each later refresh.
      this.classicValue = loadClassic(felder);
      refresh(true);
      }

    }

  private FelderList currentFelderList()
    {
    // Returns null when nothing is selected or the content is not a FelderList; reloadItems then
    // empties the list.
    if (selection == null) return null;
    TreeNode k = selection.getContent();
    return k instanceof FelderList ? (FelderList) k : null;
    }

  private void reloadItems()
    {
    FelderList fl = currentFelderList();
    // Identity check: a selection whose content is the same FelderList keeps unsaved edits in
    // items instead of reloading.
    if (fl == currentList) return;
    currentList = fl;
    items.clear();
    if (currentList == null) return;
    // Loads the selection before its list entries are read by index.
    selection.ensureLoaded();
    for (int j = 0; j < currentList.size(); j++)
      items.add(currentList.getFeld(j));
    }

  public void setSelection(Knoten selection)
    {
    if (this.selection != selection) this.selection = selection;
    // Runs even when the selection is unchanged; reloadItems returns early if the list object is
    // the same.
    reloadItems();
    }

  public void storeItems()
    {
    if (currentList == null) return;
    // Replaces the list's Felder with the working copy; does nothing when no list is shown.
    currentList.setFelder(items);
    }

  public void addFeld()
    {
    DialogManager dialogManager = DialogManager.from(getActivity());
    new AsyncLoader<FelderLoader>(dialogManager)
    {
      @Override
      public FelderLoader create()
        {
        // Built from the current selection, so it works with whichever Knoten setSelection last
        // set.
        return new FelderLoader(dialogManager, selection, (short) 0);
        }

      @Override
      public void onLoaded(FelderLoader feld)
        {
        Felder newFelder = feld.getResult();
        if (newFelder == null) return;
        // New fields are appended at the end; a null result adds nothing.
        items.add(newFelder);
        }

      }.execute();
    }

  }
