/*
 * Shows a grid of role entries, each a ClassicItem for the current account and a role id, in a
 * LazyListView with a resizable unit size. A static block registers known role ids with a title
 * string and an optional group number. Flags built in onCreate, indexed by group, decide which
 * roles appear. rebuildItems adds roles in the order saved in preferences first, then every
 * remaining registered role. onStop writes the resulting order back, onPause and onResume keep the
 * unit size, and list link events go to two link holders.
 */
package com.JalnoVo.Parole.Android.Classic;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.JalnoVo.Android.Tools.BrowserSupport;
import com.JalnoVo.Android.Widget.ItemAdapter;
import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.LinkEvents;
import com.JalnoVo.Parole.Android.LockState;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Android.Setup.SetupSettings;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

import lib.base.collections.ItemList;

import java.util.ArrayList;
import java.util.Objects;

public class ActivityRollen
	extends ParoleActivity
{
	/**
	 * Maps role id to title string resource; addItem treats an id as known only when it has a key
	 * here.
	 */
	private static final SparseIntArray titleById = new SparseIntArray();
	/**
	 * Registration order, used for every role that is absent from the saved order.
	 */
	private static final ArrayList<Integer> rollenIds = new ArrayList<>();
	/**
	 * Roles registered without a group have no entry here, and SparseIntArray.get then returns 0,
	 * the always-visible group.
	 */
	private static final SparseIntArray   groupById   = new SparseIntArray();
	private Knoten                        knoten;
	private LockState                     attachedUpdater;
	/**
	 * Filled during a rebuild so that a role already in the saved order is not added again from
	 * rollenIds.
	 */
	private SparseArray<ClassicItem>      itemsById;
	private ItemList<ClassicItem>         items;
	private LazyListView.UnitResizer      unitResizer;

	private LazyListView linkList;
	/**
	 * Indexed by group number 0 to 4. It must be filled before rebuildItems, or addItem's get
	 * throws IndexOutOfBoundsException.
	 */
	private ArrayList<Boolean> visibilityFlags = new ArrayList<>();
	private boolean            hasAccess;
	private KnotenZeileLinkProp     knotenView;


	public ActivityRollen()
		{
		attachedUpdater = new LockState();
		}

	/**
	 * The order here is the fallback display order. Group 1 follows the mail setup, 2 the access
	 * grant, 3 browser support and 4 the cache setting, as set up in onCreate.
	 */
	static
		{
		registerRole( 14, R.string.rolle_QuickAdd );

		registerRoleGroup( 9, R.string.rolle_FavoritesGlobal, 4 );
		registerRoleGroup( 8, R.string.rolle_FavoritesLocal, 4 );
		registerRoleGroup( 37,
						   R.string.rolle_BrowserBookmarks,
						   3
		);
		registerRole( 36, R.string.rolle_ImportTemplate );

		registerRoleGroup( 1, R.string.rolle_UserData, 4 );
		registerRoleGroup( 2, R.string.rolle_UserTypes, 4 );
		registerRoleGroup( 3, R.string.rolle_UserTemplate, 4 );
		registerRoleGroup( 4, R.string.rolle_UserStati, 4 );

		registerRoleGroup( 30, R.string.rolle_InBox, 1 );
		registerRoleGroup( 31, R.string.rolle_OutBox, 1 );
		registerRoleGroup( 23, R.string.rolle_MailInTemplate, 1 );
		registerRoleGroup( 24, R.string.rolle_MailInStatus, 1 );

		registerRoleGroup( 42,
						   R.string.rolle_EMailInTemplate,
						   1
		);
		registerRoleGroup( 43, R.string.rolle_EMailInStatus, 1 );

		registerRoleGroup( 25, R.string.rolle_WhiteList, 1 );
		registerRoleGroup( 26, R.string.rolle_BlackList, 1 );
		registerRoleGroup( 27, R.string.rolle_GreyList, 1 );

		registerRoleGroup( 32,
						   R.string.rolle_MailIdentityTemplate,
						   1
		);
		registerRoleGroup( 33,
						   R.string.rolle_MailIdentityStatus,
						   1
		);

		registerRoleGroup( 29,
						   R.string.rolle_IdentityFavorites,
						   1
		);

		registerRoleGroup( 34, R.string.rolle_MailArchive, 1 );

		registerRoleGroup( 39, R.string.rolle_Kontakte, 1 );

		registerRole( 5, R.string.rolle_StandardType );
		registerRole( 6, R.string.rolle_StandardTemplate );

		registerRoleGroup( 11, R.string.rolle_Admin, 2 );
		registerRoleGroup( 40, R.string.rolle_Ablage, 2 );
		registerRole( 41, R.string.rolle_AblageLocal );
		registerRoleGroup( 22, R.string.rolle_MailUnread, 2 );
		registerRoleGroup( 21, R.string.rolle_MailDraft, 2 );

		registerRoleGroup( 7,
						   R.string.dev_rolle_Anwendungen,
						   2
		);

		}

	/**
	 * Group 0 creates no groupById entry, so the role falls into the always-visible group.
	 */
	private static void registerRole( int _role, int _stringId )
		{
		registerRoleGroup( _role, _stringId, 0 );
		}

	/**
	 * Registering an id twice would list it twice in rollenIds, but addItem's itemsById check
	 * still shows it once.
	 */
	private static void registerRoleGroup( int _role, int _stringId, int _group )
		{
		titleById.append( _role, _stringId );
		rollenIds.add( _role );
		if (_group > 0)
			groupById.append( _role, _group );
		}

	/**
	 * Each new row receives hasAccess and knoten as they are when the row is created; bindView
	 * only swaps the item.
	 */
	private class RolleAdapter
		extends ItemAdapter<ClassicItem,KnotenZeileRolle>
		{
		@Override
		protected ClassicItem getItem( KnotenZeileRolle _view )
			{
			return (_view.getKnotenInRolle());
			}

		@Override
		protected void bindView( KnotenZeileRolle _view, ClassicItem _source )
			{
			_view.setKnotenInRolle( _source );
			}

		@Override
		protected KnotenZeileRolle createView( ClassicItem _source )
			{
			KnotenZeileRolle view = super.createView( _source );
			view.canChange = hasAccess;
			view.container = knoten;
			return (view);
			}

		@Override
		protected int getLayoutId( ClassicItem _source )
			{
			return (R.layout.knotenzeile_rolle);
			}
		}


	private void inflateMenu()
		{
		super.loadMenu( R.menu.activity_rollen );
		new ParoleActivity.ActionBarSetup().apply();
		}

	/**
	 * requireNonNull throws if either link event is unset, so both must exist by the time onCreate
	 * reaches this call.
	 */
	private void bindLinkLists()
		{
		// Link-Handler an die Liste binden
		new ClassicLinkHolder(
			this, Objects.requireNonNull( LinkEvents.classicLink ), linkList
		);
		new DefaultLinkHolder( this, Objects.requireNonNull( LinkEvents.defaultLink ), linkList );
		}


	/**
	 * With no account, nothing is added and itemsById is left unset. For example, a saved order
	 * {9, 1} yields 9 and 1 first, then 14, 8, 37, 36 and the rest, skipping 9 and 1.
	 */
	private void rebuildItems()
		{
		if (ParoleActivity.account == null) return;
		itemsById = new SparseArray<>();
		// Zuerst die gespeicherte Reihenfolge
		addItems( Prefs.AppSettings.roleOrder.get() );
		// Dann alle übrigen Rollen
		for (int i = 0; i < rollenIds.size(); i++) addItem( rollenIds.get( i ) );
		}

	/**
	 * Role 30 is in group 1, so it appears only when the account's mail setup is active. Role 14
	 * has no group entry, so it reads as 0 and always appears.
	 */
	private void addItem( int _id )
		{
		if (titleById.indexOfKey( _id ) < 0) return; // unbekannte Rollen-ID gar nicht anzeigen
		if (itemsById.indexOfKey( _id ) >= 0) return; // bereits drin
		if (!visibilityFlags.get( groupById.get( _id ) )) return; // Gruppe ausgeblendet
		ClassicItem ci = new ClassicItem( ParoleActivity.account, _id, titleById.get( _id ) );
		items.add( ci );
		itemsById.append( _id, ci );
		}


	/**
	 * Order matters here: the visibility flags and the item list must exist before rebuildItems.
	 * The adapter is attached only after the items are filled, and the link holders and menu come
	 * last.
	 */
	@Override
	protected void onCreate( Bundle _savedInstanceState )
		{
		super.onCreate( _savedInstanceState );
		knoten = readKnoten( _savedInstanceState );

		// Read once here and used both for group 2 visibility and for each row's canChange.
		hasAccess = ParoleActivity.access.isGranted();

		// Ein Visibility-Flag je Gruppe. Das muß *vor* rebuildItems() passieren
		visibilityFlags.add( true ); // Gruppe 0: immer sichtbar
		visibilityFlags.add( ParoleActivity.account != null && ParoleActivity.account.mailSetup.isActive() );
		visibilityFlags.add( hasAccess );
		visibilityFlags.add( BrowserSupport.isAvailable() );
		visibilityFlags.add( SetupSettings.instance.useCache );

		items = new ItemList<>();

		rebuildItems();
		attachedUpdater.bind( ParoleActivity.account );

		setContentView( R.layout.activity_rollen );

		knotenView = (KnotenZeileLinkProp) findViewById( R.id.ar_knoten );
		// Called even when knoten is null; the rows below are then hidden.
		knotenView.setKnoten( knoten );

		// Ohne Knoten die Knoten-Anzeige ausblenden
		if (knoten == null)
			{
			knotenView.setVisibility( View.GONE );
			findViewById( R.id.ar_hatRollen ).setVisibility( View.GONE );
			}

		linkList = (LazyListView) findViewById( R.id.ar_knotenLinkList );

		// onUnitChanged does nothing, so the unit is only read back in onPause.
		unitResizer =
			Objects.requireNonNull( linkList ).new UnitResizer( 10.0F, 90.0F, true )
				{
				@Override
				public void onUnitChanged( int _unit )
					{
					}
				};
		linkList.setUnitResizer( unitResizer );

		ItemAdapter ia = new RolleAdapter();
		ia.setList( items );
		unitResizer.setUnitFactor( 1.8F );
		linkList.setItems( ia );

		linkList.fillGrid();

		bindLinkLists();

		inflateMenu();
		}

	@Override
	protected void onPause()
		{
		super.onPause();
		// Saved here and reapplied in onResume, so the chosen size survives leaving the screen.
		Prefs.AppSettings.unitSize.set( unitResizer.getUnit() );
		}

	@Override
	public void onResume()
		{
		super.onResume();
		unitResizer.setUnitSize( Prefs.AppSettings.unitSize.get() );
		linkList.refresh( false );
		}

	@Override
	protected void onStop()
		{
		super.onStop();
		// Only the roles currently in items are saved. Hidden roles drop out of the saved order
		// and later return at their registration position.
		int[] roleIds = new int[ items.size() ];
		for (int i = 0; i < roleIds.length; i++) roleIds[ i ] = items.get( i ).roleId;
		Prefs.AppSettings.roleOrder.set( roleIds );
		}

	/**
	 * A null or empty saved order adds nothing, which leaves registration order alone.
	 */
	private void addItems( int... _itemIds )
		{
		if (_itemIds == null) return;
		if (_itemIds.length < 1) return;
		for (int i = 0; i < _itemIds.length; i++) addItem( _itemIds[ i ] );
		}
	}
