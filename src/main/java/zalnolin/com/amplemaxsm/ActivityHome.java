/*
 * Home screen of the app. onCreate loads the current user, its profile and its agent list, then
 * either starts a background sync or builds the navigation drawer at once. DownLoadTask compares
 * the local "DB" dates in UpdateTables with the dates the server reports; for each stale table it
 * deletes the local rows and downloads fresh ones, then records the server date so the table is
 * skipped until the server changes again. State shared across the sync methods: pageIndex (page
 * counter), flagdownloadTaskinProgress (blocks onResume from starting a second sync while one
 * runs) and flagloadView (tells onPostExecute whether to build the drawer). Drawer choices swap
 * fragments in main_container, and date-picker results go to FragmentVentaPerdida.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.CustomTypefaceSpan;
import zalnolin.com.amplemaxsm.model.Address;
import zalnolin.com.amplemaxsm.model.AddressChild;
import zalnolin.com.amplemaxsm.model.Advertising;
import zalnolin.com.amplemaxsm.model.Agent;
import zalnolin.com.amplemaxsm.model.AuthCode;
import zalnolin.com.amplemaxsm.model.Brand;
import zalnolin.com.amplemaxsm.model.Client;
import zalnolin.com.amplemaxsm.model.ClientContact;
import zalnolin.com.amplemaxsm.model.ClientType;
import zalnolin.com.amplemaxsm.model.Customer;
import zalnolin.com.amplemaxsm.model.Debt;
import zalnolin.com.amplemaxsm.model.HelperData;
import zalnolin.com.amplemaxsm.model.Priority;
import zalnolin.com.amplemaxsm.model.Product;
import zalnolin.com.amplemaxsm.model.ProductDiscount;
import zalnolin.com.amplemaxsm.model.ProductFTS;
import zalnolin.com.amplemaxsm.model.ProductPrice;
import zalnolin.com.amplemaxsm.model.ProductUnit;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.SaleCanceled;
import zalnolin.com.amplemaxsm.model.SaleCondition;
import zalnolin.com.amplemaxsm.model.UpdateTables;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.model.UserProfile;
import zalnolin.com.amplemaxsm.model.UserTrackService;
import zalnolin.com.amplemaxsm.rest.ASMapi;
import zalnolin.com.amplemaxsm.rest.IErrorASMAPI;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.JsonReader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.DatePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ActivityHome extends AppCompatActivity
		implements IErrorASMAPI , DatePickerDialog.OnDateSetListener {

	/**
	 * Sent as the "action" extra when the toolbar's add-client item opens ActivityAddClient.
	 */
	private static final int ADD_CLIENT = 1;

	/**
	 * Filled in onCreate (Profiles, Agents, session data) and read afterwards from the sync task's
	 * worker thread, including Usr_SessionToken, which updateAuthCodes replaces mid-sync.
	 */
	public User objUser;

	public ASMapi api;

	private DrawerLayout drawerLayout;
	private NavigationView navigationView;

	/**
	 * Page counter shared by the paged downloads. Each one increments it before its request, so
	 * callers reset it to 0 and the first request asks for page 1. For clients it also serves as
	 * the index into objUser.Agents.
	 */
	private int pageIndex;

	/**
	 * 1 while a sync started from onCreate runs; onResume checks it, and onPostExecute sets it
	 * back to 0.
	 */
	int flagdownloadTaskinProgress;

	/**
	 * 1 when the sync came from onCreate, so onPostExecute must build the drawer; 0 when it came
	 * from onResume, where the drawer already exists.
	 */
	int flagloadView;

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );

		setContentView ( R.layout.activity_home );

		setToolbar ( );

		// findCurrentUser must run before anything reads Usr_Id or Usr_Demo, since the API client,
		// the profile lookup and the agent lookup all use them.
		objUser = new User ( );
		objUser.setContext  ( this );
		objUser.findCurrentUser ( );

		objUser.Agents = new ArrayList<> ( );

		// Usr_Demo is passed in, matching the base-URL choice downloadProducts makes for its raw
		// HTTP call.
		api = new ASMapi ( this, objUser.Usr_Demo );
		api.setOnASMapiErroListener ( this );

		UserProfile objUserProfile = new UserProfile( objUser.Usr_Id);
		objUserProfile.setContext( this );
		objUserProfile.loadByUserId( );
		// Exactly one profile is stored; setNavigationView reads Profiles.get(0).
		objUser.Profiles = new ArrayList<> (  );
		objUser.Profiles.add( objUserProfile );

		Agent objAgents = new Agent(  );
		objAgents.Usr_ParentId = objUser.Usr_Id;
		objAgents.setContext( this );
		// The profile id decides how Agents is filled. With 2, the user is its own single agent.
		// With 4 or 5, two different lookups by parent user id are used. Any other id leaves
		// Agents empty, which later makes the sync skip the client download.
		switch ( objUserProfile.Prf_Id){
			case 2:
				objAgents.Usr_Id = objUser.Usr_Id;
				objUser.Agents.add( objAgents );
				break;
			case 4:
				objUser.Agents = objAgents.getByUserIdParentWithOutCodes( );
				break;
			case 5:
				objUser.Agents = objAgents.getByUserIdParent( );
				break;
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.nav_view);

		// In onCreate the flag is still at its default of 0, so only connectivity decides. With a
		// connection, the drawer is built after the sync, in onPostExecute; without one, it is
		// built here and the first menu item is opened.
		if ( haveNetworkConnection(this) && flagdownloadTaskinProgress==0){
			flagdownloadTaskinProgress=1;
			flagloadView=1;
			new DownLoadTask ( ).execute ( );
		}
		else {
			if (navigationView!= null) {
				setNavigationView(navigationView);
				selectItemNavigationDrawer(navigationView.getMenu().getItem(0));
			}
		}

		UserTrackService.establecerActividadPrincipal(this, objUser.Usr_Id);

		// Binding is asynchronous, so serviceTrack stays null until onServiceConnected fires.
		initService ( );
	}

	@Override
	protected void onResume ( ) {
		super.onResume();
		// onResume also runs right after onCreate. On a first launch with a connection, onCreate
		// has already set the flag to 1, so this check prevents a second task; later resumes start
		// a sync that does not rebuild the drawer.
		if ( objUser != null && haveNetworkConnection(this) && flagdownloadTaskinProgress==0){
			flagloadView=0;
			new DownLoadTask ( ).execute ( );
		}
	}

	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onPrepareOptionsMenu ( Menu menu ) {


		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add-client case breaks and then falls through to super; the home icon opens the
		// drawer and consumes the event.
		switch ( item.getItemId( ) ) {
			case R.id.menu_home_addClient:
				Intent addClientintent = new Intent ( this , ActivityAddClient.class );
				addClientintent.putExtra ( "action", ADD_CLIENT );
				startActivity( addClientintent );
				break;
			case android.R.id.home:
				drawerLayout.openDrawer(GravityCompat.START);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted to send the user to the launcher, so this activity is not finished
		// by the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}

		return (super.onKeyDown(keyCode, event));
	}

	@Override
	public void onDateSet ( DatePicker view, int year, int month, int dayOfMonth ) {
		// The date goes to the lost-sale fragment currently in the container. If the container is
		// empty, nothing happens.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentVentaPerdida objFragment = (FragmentVentaPerdida)
				fragmentManager.findFragmentById ( R.id.main_container );
		Fragment objFragmentCalendar = fragmentManager.findFragmentByTag ( "dt1" );

		// The "dt1" tag decides the target label: when a fragment with that tag exists the date
		// fills ventaP_lblDate1, otherwise ventaP_lblDate2. The month is passed on as the picker
		// gives it, zero-based.
		if ( objFragment != null ) {
			objFragment.setDate (
					objFragmentCalendar != null ? R.id.ventaP_lblDate1 : R.id.ventaP_lblDate2,
					year,
					month,
					dayOfMonth );
		}
	}

	private void initService ( ) {
		Intent intent = new Intent(this, UserTrackService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running, for as long as this
		// binding lasts.
		bindService(intent, mConnection, BIND_AUTO_CREATE);


	}


	/**
	 * Null before onServiceConnected and again after onServiceDisconnected.
	 */
	private UserTrackService serviceTrack;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {

			serviceTrack = ((UserTrackService.MyBinder) binder).getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {

			serviceTrack = null;
		}
	};

	/**
	 * Reloads the font from assets on every call and spans the whole current title. With
	 * INCLUSIVE_INCLUSIVE, text inserted at either edge also takes the font.
	 */
	private void applyFontToMenuItem ( MenuItem mi ) {
		Typeface font = Typeface.createFromAsset( this.getAssets(), "fonts/mank.ttf" );
		SpannableString mNewTitle = new SpannableString( mi.getTitle() );
		mNewTitle.setSpan(new CustomTypefaceSpan("" , font), 0 , mNewTitle.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mi.setTitle(mNewTitle);
	}

	private void setToolbar ( ) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			// The custom indicator stands in for the up arrow; taps on it arrive in
			// onOptionsItemSelected as android.R.id.home.
			actionBar.setHomeAsUpIndicator( R.drawable.drawer_toggle );
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	private void setNavigationView ( NavigationView navigationView ) {
		Menu menu = navigationView.getMenu();

		// Only profile 5 makes the agents item visible. There is no else branch, so for other
		// profiles it keeps whatever visibility the menu resource gives it.
		if(objUser.Profiles.get(0).Prf_Id == 5)
			menu.findItem( R.id.item_vendedores ).setVisible( true );

		// The font is applied to every submenu entry and to the top-level item itself.
		for ( int i = 0; i < menu.size(); i++ ) {
			MenuItem mi = menu.getItem(i);
			SubMenu subMenu = mi.getSubMenu();
			if ( subMenu != null && subMenu.size() > 0 ) {
				for ( int j = 0; j < subMenu.size(); j++ ) {
					MenuItem subMenuItem = subMenu.getItem(j);
					applyFontToMenuItem( subMenuItem );
				}
			}
			applyFontToMenuItem( mi );
		}

		navigationView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {
						// Returning true keeps the tapped item shown as selected after the drawer
						// closes.
						menuItem.setChecked(true);
						selectItemNavigationDrawer(menuItem);
						drawerLayout.closeDrawers();
						return true;
					}
				});
	}

	/**
	 * Maps a drawer item to a fragment and a toolbar title. Items that set no title leave it as
	 * "", so choosing item_mis_pedidos clears the toolbar title. The exit and delete items create
	 * no fragment and only perform their action.
	 */
	private void selectItemNavigationDrawer ( MenuItem menuItem ) {
		Fragment fragment = null;
		FragmentManager fragmentManager = getSupportFragmentManager();
		String tittleMenu = "";
		switch ( menuItem.getItemId ( ) ) {
			case R.id.item_inicio:
				tittleMenu  =  menuItem.getTitle().toString();
				fragment = new FragmentHomeMain( );
				break;
			case  R.id.item_mis_pedidos:
				fragment = new FragmentSales( );
				break;
			case  R.id.item_vendedores:
				tittleMenu = "Agentes";
				fragment = new FragmentHomeAgents( );
				break;
			case  R.id.item_ventap:
				fragment = new FragmentVentaPerdida( );
				break;
			case  R.id.item_info_pedidos:
				tittleMenu = "Info Pedidos";
				fragment = new FragmentSalesInfo ( );
				break;
			// Sends the user to the launcher. The title is still reset below.
			case R.id.item_salir:
				Intent intent= new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);

				break;
			case R.id.item_metas:
				fragment = new FragmentMetas ( );
				break;

			// The database is wiped only when the user presses "Si"; "No" just closes the dialog.
			case R.id.item_eliminar_datos:
				AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
				alert.setTitle("Cuidado");
				alert.setMessage("Estas seguro que quieres eliminar los datos, toda la información que tengas almacenada se perdera y no podra ser recuperada");
				alert.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						deleteDB( );
					}
				});
				alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				alert.show();
				break;
		}

		// The container's current fragment is replaced. A commit after the activity state is saved
		// throws IllegalStateException; it is logged here, and the swap is lost.
		if ( fragment != null ) {
			try {
				fragmentManager.beginTransaction ( )
						.replace ( R.id.main_container, fragment )
						.commit ( );
			} catch ( IllegalStateException e ) {
				Log.d ( "ABSDIALOGFRAG", "Exception", e );
			}
		}

		setTitle ( tittleMenu );
	}

	/**
	 * Returns true when any network whose type name is WIFI or MOBILE reports connected. Networks
	 * of other types never count.
	 */
	private boolean haveNetworkConnection ( Activity context ) {

		boolean WIFI = false;
		boolean MOBILE = false;

		ConnectivityManager objConnection = ( ConnectivityManager ) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] listNetInfo = objConnection.getAllNetworkInfo();

		for (NetworkInfo netInfo : listNetInfo) {
			if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
				if (netInfo.isConnected()) {
					WIFI = true;
				}
			}

			if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (netInfo.isConnected()) {
					MOBILE = true;
				}
			}
		}

		if(WIFI == true || MOBILE == true) {
			return true;
		}

		return false;
	}

    /**
     * Deletes the "ASM" database file, recreates the schema through HelperData on a fresh writable
     * handle, then finishes the activity, so no rows are left.
     */
    private void deleteDB ( ) {
		File sd = getDatabasePath("ASM");
		if (sd.exists()) {
			sd.delete();
		}

		HelperData helper = new HelperData(this);
		SQLiteDatabase db =  helper.getWritableDatabase();
		helper.CreateTables( db );
		helper.close();

		this.finish();
	}

	/**
	 * API error callback registered in onCreate. Its body is empty, so failures are seen only
	 * through each ResultAPI's error code.
	 */
	@Override
	public void onErrorResult() {

	}

	/**
	 * Sync task. doInBackground runs on a worker thread and makes blocking calls (getSync,
	 * postSync, raw HTTP), while the pre- and post-execute hooks run on the UI thread. Each sync
	 * is a new instance, so its per-run counters start fresh.
	 */
	private class DownLoadTask extends AsyncTask<Void, Integer, Integer> {

		private ProgressDialog progressDialog;

		private Customer objCustomer;

		private UpdateTables objUpdate;

		/**
		 * Set to 1 when the client tables were rebuilt; onPostExecute then reloads the first
		 * screen and shows a notice.
		 */
		int flagupdated;

		/**
		 * Set to 1 when a request returns a non-zero error code or the product retries run out;
		 * reset in onPreExecute.
		 */
		int flagError;

		// Failed product page downloads in this sync.
		int productRetries;

		@Override
		protected void onProgressUpdate ( Integer... values ) {
			// The second progress value selects the message: 1 to 6 name a table, and any other
			// value leaves the message as it is.
			switch ( Math.round(values[1])){
				case 1:
					progressDialog.setMessage( "Download Productos");
					break;
				case 2:
					progressDialog.setMessage( "Download Clientes");
					break;
				case 3:
					progressDialog.setMessage( "Download Direcciones");
					break;
				case 4:
					progressDialog.setMessage( "Download Marcas");
					break;
				case 5:
					progressDialog.setMessage( "Download Tipos Clientes" );
					break;
				case 6:
					progressDialog.setMessage( "Download Condiciones de venta");
					break;
			}
		}

		@Override
		protected void onPreExecute ( ) {
			super.onPreExecute( );
			flagupdated=0;
			flagError=0;
			progressDialog = new ProgressDialog ( ActivityHome.this,R.style.MyAlertDialogStyle );
			progressDialog.setIndeterminate ( true );
			progressDialog.setMessage ( "Download Data Config  " );
			// The dialog cannot be dismissed by the user, so the screen stays blocked until
			// onPostExecute dismisses it.
			progressDialog.setCancelable ( false );
			progressDialog.show( );
		}

		@Override
		protected void onPostExecute ( Integer integer ) {
			super.onPostExecute( integer );
			progressDialog.dismiss ( );

			// Only a sync started from onCreate builds the drawer. A sync from onResume finds it
			// already set up.
			if ( navigationView != null && flagloadView==1){
				setNavigationView( navigationView );
				selectItemNavigationDrawer( navigationView.getMenu( ).getItem(0) );
			}

			// Cleared before the notice so that the next onResume may start another sync.
			flagdownloadTaskinProgress=0;

			// After new clients arrive, the first screen is rebuilt so it shows them, and the user
			// is told that the database changed.
			if (flagupdated==1){
				selectItemNavigationDrawer( navigationView.getMenu( ).getItem(0) );
				progressDialog.dismiss ( );
				AlertDialog.Builder objAlertDialog = new AlertDialog.Builder ( ActivityHome.this, R.style.MyAlertDialogStyle );
				objAlertDialog.setTitle ( "Mensaje" );
				objAlertDialog.setMessage ( "Se ha actualizado la base de datos" );
				objAlertDialog.setPositiveButton("OK", null);
				objAlertDialog.show ( );
			}
		}

		@Override
		protected Integer doInBackground ( Void... voids ) {
			// The local Customer and UpdateTables rows are loaded first; their stored dates drive
			// every decision below.
			objCustomer = new Customer( objUser.Usr_Id );
			objCustomer.setContext( ActivityHome.this );
			objCustomer.getByUserId( );

			objUpdate = new UpdateTables( objUser.Usr_Id );
			objUpdate.setContext( ActivityHome.this );
			objUpdate.getByUserId( );


			DateTime dtCustomer = new DateTime( objUpdate.UTa_ConsultedDate );
			DateTime dtCustomerCustomer = new DateTime( objCustomer.Cus_ConsultedDate );
			DateTime dtNow = new DateTime( new Date( ) );

			// Comparisons are by calendar day. A date of yesterday 23:59 counts as older than
			// today and triggers a refresh, while today 00:01 does not. So each check runs at most
			// once per day once its request has succeeded.
			LocalDate objLocalDateCustomer = dtCustomer.toLocalDate( );
			LocalDate objLocalDateNow = dtNow.toLocalDate( );
			LocalDate objLocalDateCustomerCustomer = dtCustomerCustomer.toLocalDate( );
			if ( objLocalDateCustomer.compareTo( objLocalDateNow ) < 0 ) {
				// Refreshes the server-side dates; this must happen before the per-table
				// comparisons below read them.
				downloadUpdateTables( );
			}

			if ( objLocalDateCustomerCustomer.compareTo( objLocalDateNow ) < 0 ) {
				downloadCustomer( );
			}

			// Canceled sales are deleted and downloaded on every sync, with no date check. If the
			// download fails, the local table stays empty until the next sync.
			deleteSaleCanceled( );
			downloadSaleCanceled( );

			// A UTa_Id of 0 means there is no local UpdateTables row, and all table refreshes are
			// skipped.
			if ( objUpdate.UTa_Id != 0 ) {


				// A table is rebuilt when its local "DB" date is earlier than the server date.
				// pageIndex goes back to 0 because each paged download increments it before
				// requesting.
				if ( objUpdate.UTa_ProductDB.before( objUpdate.UTa_Product ) ) {
					pageIndex = 0;
					deleteProducts( );
					downloadProducts( );
				}
				// Clients also need a non-empty Agents list, because downloadClients picks the
				// agent to fetch by pageIndex.
				if ( objUpdate.UTa_ClientDB.before( objUpdate.UTa_Client ) && !objUser.Agents.isEmpty( ) ) {
					flagupdated=1;
					pageIndex = 0;
					deleteClients( );
					downloadClients( );
				}
				if ( objUpdate.UTa_AddressDB.before( objUpdate.UTa_Address ) ) {
					pageIndex = 0;
					deleteAddresses( );
					downloadAddresses( );
				}
				if ( objUpdate.UTa_BrandDB.before( objUpdate.UTa_Brand ) ) {
					pageIndex = 0;
					deleteBrands( );
					downloadBrands( );
				}

				// Client types, sale conditions and advertising come in one request each, so
				// pageIndex is not reset for them.
				if ( objUpdate.UTa_ClientTypeDB.before( objUpdate.UTa_ClientType ) ) {
					deleteClientTypes( );
					downloadClientTypes( );
				}

				if ( objUpdate.UTa_SaleConditionDB.before( objUpdate.UTa_SaleCondition ) ) {
					deleteSaleConditions( );
					downloadSaleConditions( );
				}

				if ( objUpdate.Uta_AdvertisingDB.before( objUpdate.Uta_Advertising ) ) {
					deleteAdvertising( );
					downloadAdvertising( );
				}

			}

			DateTime dtCodes = new DateTime( objUpdate.UTa_CodesDB );
			LocalDate objLocalDateCodes = dtCodes.toLocalDate( );

			DateTime dtPriority = new DateTime( objUpdate.UTa_PriorityDB );
			LocalDate objLocalDatePriority = dtPriority.toLocalDate( );

			// The new date is stored before the work starts, so a failed updateAuthCodes is not
			// retried until the next day.
			if ( objLocalDateCodes.compareTo( objLocalDateNow ) < 0 ) {
				objUpdate.UTa_CodesDB = new Date();
				objUpdate.update();
				updateAuthCodes( );
			}

			if ( objLocalDatePriority.compareTo( objLocalDateNow ) < 0 ) {
				objUpdate.UTa_PriorityDB = new Date();
				objUpdate.update();
				Priority objPriority = new Priority( objUser.Usr_Id );
				objPriority.setContext( ActivityHome.this );
				// All the priority counters are reset to 0 once per day.
				objPriority.Pri_0 = 0;
				objPriority.Pri_1 = 0;
				objPriority.Pri_2 = 0;
				objPriority.Pri_3 = 0;
				objPriority.Pri_4 = 0;
				objPriority.Pri_5 = 0;
				objPriority.Pri_6 = 0;
				objPriority.Pri_7 = 0;
				objPriority.Pri_8 = 0;
				objPriority.Pri_9 = 0;
				objPriority.Pri_10 = 0;
				objPriority.Pri_11 = 0;
				objPriority.Pri_12 = 0;
				objPriority.update();
			}

			// Local address and contact edits are pushed on every sync, after updateAuthCodes may
			// have replaced the session token they send.
			updateAddresses( );
			updateContacts( );

			return 0;
		}

		/**
		 * Replaces objCustomer with the server copy and stamps Cus_ConsultedDate, so later syncs
		 * on the same day skip this call. On an error the old row and date remain, and the next
		 * sync tries again.
		 */
		private void downloadCustomer ( ) {
			Map<String, String> data = new HashMap<>();
			data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
			data.put ( "userSessionToken", objUser.Usr_SessionToken );
			data.put ( "customerId", Integer.toString( objUser.Cus_Id ) );

			ResultAPI resultAPI = api.getSync ( "Catalog", "GetCustomerById", data );

			if ( resultAPI.getErrorCode() == 0 ) {
				objCustomer = (Customer) resultAPI.getDataObj( );
				objCustomer.Usr_Id = objUser.Usr_Id;
				objCustomer.Cus_ConsultedDate = new Date( );
				objCustomer.setContext( ActivityHome.this );
				objCustomer.update( );
			}
		}

		/**
		 * Copies only the server-side dates into the local row, keeping the local "DB" dates, then
		 * reloads the row from storage. On an error UTa_ConsultedDate is not stamped, so the next
		 * sync asks again.
		 */
		private void downloadUpdateTables ( ) {
			Map<String, String> data = new HashMap<>();
			data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
			data.put ( "userSessionToken", objUser.Usr_SessionToken );
			data.put ( "customerId", Integer.toString( objUser.Cus_Id ) );

			ResultAPI resultAPI = api.getSync ( "Catalog", "GetCustomerUpdateTables", data );

			if ( resultAPI.getErrorCode() == 0 ) {
				objUpdate.UTa_Address = ((UpdateTables)resultAPI.getDataObj()).UTa_Address;
				objUpdate.UTa_Client = ((UpdateTables)resultAPI.getDataObj()).UTa_Client;
				objUpdate.UTa_Product = ((UpdateTables)resultAPI.getDataObj()).UTa_Product;
				objUpdate.UTa_Brand = ((UpdateTables)resultAPI.getDataObj()).UTa_Brand;
				objUpdate.UTa_SaleCondition = ((UpdateTables)resultAPI.getDataObj()).UTa_SaleCondition;
				objUpdate.UTa_ClientType = ((UpdateTables)resultAPI.getDataObj()).UTa_ClientType;
				objUpdate.Uta_Advertising = ((UpdateTables)resultAPI.getDataObj()).Uta_Advertising;
				objUpdate.UTa_ConsultedDate = new Date( );
				objUpdate.update( );
				objUpdate.getByUserId( );
			}
			else {
				flagError=1;
			}
		}

		/**
		 * Downloads products one page at a time, streaming each response through JsonReader. The
		 * base URL is url_api when Usr_Demo is 0 and url_api_desa otherwise. A page of 500
		 * triggers a recursive call for the next page; a shorter page ends the chain. With 1200
		 * products that means pages 1, 2 and 3 (500, 500, 200); with exactly 1000, page 3 comes
		 * back empty and stops the chain.
		 */
		private void downloadProducts ( ) {
			try {
				pageIndex++;
				Log.d ( "API", String.format ( "Llamada %d", pageIndex ) );

				String strURL = String.format(
						"%s/catalog/getCustomerProducts?customerid=%d&userid=%d&userSessionToken=%s&pageindex=%d&pagecount=500",
						objUser.Usr_Demo == 0
								? getResources().getString( R.string.url_api )
								: getResources().getString( R.string.url_api_desa ),
						objUser.Cus_Id,objUser.Usr_Id,
						objUser.Usr_SessionToken,
						pageIndex);

				URL url;
				HttpURLConnection urlConnection;
				InputStream in;
				ArrayList<Product> objProducts = new ArrayList<> ( );
				url = new URL ( strURL );
				urlConnection = ( HttpURLConnection ) url.openConnection ( );
				urlConnection.setRequestProperty ( "User-Agent", "" );
				urlConnection.setRequestProperty ( "Content-Type", "application/json" );
				urlConnection.setRequestMethod ( "GET" );
				urlConnection.setDoInput ( true );
				// 600000 ms is a ten-minute read timeout for a single page.
				urlConnection.setReadTimeout( 600000 );
				urlConnection.connect ( );

				Log.d( "API", "--- Inicia llamada API" );

				in = urlConnection.getInputStream( );

				JsonReader reader = new JsonReader ( new InputStreamReader( in, "UTF-8" ) );

				Log.d( "API", "--- Termina llamada API" );

				String strMethodName = "";

				Product objProduct;

				Log.d( "API", "--- Inicia Parse JSON" );

				// The top-level object holds MethodName and DataArr. Each DataArr element is
				// parsed into a Product as it is read, and any other key is skipped.
				reader.beginObject( );
				while ( reader.hasNext( ) ) {
					String name = reader.nextName( );
					switch ( name ) {
						case "MethodName":
							strMethodName = reader.nextString( );
							break;
						case "DataArr":
							reader.beginArray( );
							while ( reader.hasNext( ) ) {
								objProduct = loadProduct ( reader );
								objProducts.add( objProduct );
							}
							reader.endArray( );
							break;
						default:
							reader.skipValue( );
							break;
					}
				}
				reader.endObject( );
				in.close( );

				Log.d( "API", "--- Termina Parse JSON" );

				int result;

				result = saveProducts ( objProducts );
				if ( result == 1 ) {
					objProducts.clear();
					objProducts = null;
					System.gc();
					downloadProducts ( );
				}
				else {
					Log.d( "API", "--- ENd download products" );
					// After the last page, the product table is marked current and the full-text
					// table is emptied and refilled from the new rows.
					objUpdate.UTa_ProductDB = objUpdate.UTa_Product;
					objUpdate.update( );
					ProductFTS objProductFTS = new ProductFTS( objUser.Usr_Id );
					objProductFTS.setContext( ActivityHome.this );
					objProductFTS.deleteAllByUser( );
					objProductFTS.load();
				}
			} catch ( IOException e ) {
				try {
					Thread.sleep(4000);
					// Undoing the increment makes the retry ask for the same page again: if page 2
					// fails, pageIndex drops to 1 and the retry raises it back to 2.
					pageIndex--;
					// A failed page is tried again, 3 times in all, like the API calls; then the sync reports the error.
					if ( ++productRetries < 4 ) downloadProducts();
					else flagError=1;
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				e.printStackTrace();
			}
		}

		/**
		 * Empty lists are attached before parsing, so a product missing any of the three arrays
		 * still has empty lists rather than null, which saveProducts relies on when it flattens
		 * them. Nested arrays are parsed by the helper methods below. On IOException the method
		 * returns null.
		 */
		private Product loadProduct(JsonReader reader) {

			try {
				String name = "";
				Product objProduct;

				objProduct = new Product(objUser.Usr_Id);
				ArrayList<ProductDiscount> objDiscountList = new ArrayList<>();
				ArrayList<ProductPrice> objPriceList = new ArrayList<>();
				ArrayList<ProductUnit> objUnitList = new ArrayList<>();
				objProduct.ProductDiscounts = objDiscountList;
				objProduct.ProductPrices = objPriceList;
				objProduct.ProductUnits = objUnitList;
				reader.beginObject( );
				while (reader.hasNext()) {
					name = reader.nextName( );
					switch ( name ) {
						case "Pro_Id":
							objProduct.Pro_Id = reader.nextInt( );
							break;
						case "Cus_Id":
							objProduct.Cus_Id = reader.nextInt( );
							break;
						case "Pcd_Id":
							objProduct.Pcd_Id = reader.nextInt( );
							break;
						case "Bnd_Id":
							objProduct.Bnd_Id = reader.nextInt( );
							break;
						case "Pro_Key":
							objProduct.Pro_Key= reader.nextString( );
							break;
						case "Pro_Name":
							objProduct.Pro_Name = reader.nextString( );
							break;
						case "Pro_Tax1":
							objProduct.Pro_Tax1 = (float)reader.nextDouble( );
							break;
						case "Pro_Tax2":
							objProduct.Pro_Tax2 = (float)reader.nextDouble( );
							break;
						case "Pro_LowerPrice":
							objProduct.Pro_LowerPrice = (float)reader.nextDouble( );
							break;
						case "ProductDiscounts":
							reader.beginArray( );
							while ( reader.hasNext( ) ) {
								objDiscountList.add( loadDiscount ( reader ) );
							}
							reader.endArray( );
							break;
						case "ProductPrices":
							reader.beginArray( );
							while ( reader.hasNext( ) ) {
								objPriceList.add( loadPrice ( reader ) );
							}
							reader.endArray( );
							break;
						case "ProductUnits":
							reader.beginArray( );
							while ( reader.hasNext( ) ) {
								objUnitList.add( loadUnit ( reader ) );
							}
							reader.endArray( );
							break;
						default:
							reader.skipValue( );
							break;
					}
				}
				reader.endObject();
				return objProduct;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Reads one unit object, setting only the keys it knows and skipping the rest.
		 */
		private ProductUnit loadUnit ( JsonReader reader ) {
			try {
				String name = "";
				ProductUnit objUnit = new ProductUnit( objUser.Usr_Id );
				reader.beginObject( );
				while ( reader.hasNext( ) ) {
					name = reader.nextName( );
					switch ( name ) {
						case "Pro_Id":
							objUnit.Pro_Id = reader.nextInt( );
							break;
						case "Pun_Factor":
							objUnit.Pun_Factor = (float)reader.nextDouble( );
							break;
						case "Pun_Name":
							objUnit.Pun_Name = reader.nextString( );
							break;
						default:
							reader.skipValue( );
							break;
					}
				}
				reader.endObject( );
				return objUnit;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Reads one price object; DataValidDate must be in MM/dd/yyyy form. If that date cannot be
		 * parsed, or reading fails, the method returns null for the whole price.
		 */
		private ProductPrice loadPrice ( JsonReader reader ) {

			try {
				SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
				String name = "";
				ProductPrice objPrice = new ProductPrice( objUser.Usr_Id );
				reader.beginObject( );
				while ( reader.hasNext( ) ) {
					name = reader.nextName( );
					switch ( name ) {
						case "Pro_Id":
							objPrice.Pro_Id = reader.nextInt( );
							break;
						case "Ctp_Id":
							objPrice.Ctp_Id = reader.nextInt( );
							break;
						case "Ppr_Price":
							objPrice.Ppr_Price = (float)reader.nextDouble( );
							break;
						case "Ppr_NetPrice":
							objPrice.Ppr_NetPrice = (float)reader.nextDouble( );
							break;
						case "Ppr_Unity":
							objPrice.Ppr_Unity = reader.nextString( );
							break;
						case "DataVersion":
							objPrice.DataVersion = reader.nextString();
							break;
						case "DataValidDate":
							objPrice.DataValidDate = df.parse ( reader.nextString() );
							break;
						default:
							reader.skipValue( );
							break;
					}
				}
				reader.endObject( );
				return objPrice;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Reads one discount object in the same way as loadPrice, using the same MM/dd/yyyy date
		 * rule and the same null return on failure.
		 */
		private ProductDiscount loadDiscount ( JsonReader reader ) {

			try {
				SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

				ProductDiscount objDiscount = new ProductDiscount( objUser.Usr_Id );
				String name = "";
				reader.beginObject( );
				while ( reader.hasNext( ) ) {
					name = reader.nextName( );

					switch ( name ) {
						case "Pro_Id":
							objDiscount.Pro_Id = reader.nextInt( );
							break;
						case "Sco_Id":
							objDiscount.Sco_Id = reader.nextInt( );
							break;
						case "Pds_VolumeCond":
							objDiscount.Pds_VolumeCond = reader.nextInt( );
							break;
						case "Pds_Offer":
							objDiscount.Pds_Offer = (float)reader.nextDouble( );
							break;
						case "Pds_SaleCondition":
							objDiscount.Pds_SaleCondition = (float)reader.nextDouble( );
							break;
						case "Pds_Volume":
							objDiscount.Pds_Volume = (float)reader.nextDouble( );
							break;
						case "DataVersion":
							objDiscount.DataVersion = reader.nextString( );
							break;
						case "DataValidDate":
							objDiscount.DataValidDate = df.parse ( reader.nextString( ) );
							break;
						default:
							reader.skipValue( );
							break;
					}

				}
				reader.endObject( );
				return objDiscount;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Here pageIndex works as an agent index, not a page counter: call k sends pageIndex k and
		 * fetches the clients of Agents[k-1], one page of up to 500. With three agents there are
		 * calls for 1, 2 and 3, because saveClients asks for another call while pageIndex is less
		 * than 3. Only after the last agent is UTa_ClientDB marked current.
		 */
		private void downloadClients ( ) {
			pageIndex++;
			int userId = objUser.Agents.get( pageIndex-1 ).Usr_Id;
			Map<String, String> data = new HashMap<>();
			data.put ( "customerId", Integer.toString( objUser.Cus_Id ) );
			data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
			data.put ( "userSessionToken", objUser.Usr_SessionToken );
			data.put ( "userIdToGetClients", Integer.toString( userId ) );
			data.put ( "pageIndex", Integer.toString( pageIndex ) );
			data.put ( "pageCount", Integer.toString( 500 ) );

			ResultAPI resultAPI = api.getSync ( "Catalog", "GetCustomerClientsByUserId", data );

			int result;
			if ( resultAPI.getErrorCode() == 0 ) {
				result = saveClients ( resultAPI.getDataArr() );
				if ( result == 1 ) {
					downloadClients ( );
				}
				else {
					objUpdate.UTa_ClientDB = objUpdate.UTa_Client;
					objUpdate.update( );
				}
			}
			else {
				flagError=1;
			}
		}

		/**
		 * Fetches the user's addresses 500 per page until a short page arrives, and only then
		 * marks the address table current. An error stops the chain and leaves the table unmarked.
		 */
		private void downloadAddresses ( ) {
			pageIndex++;
			Map<String, String> data = new HashMap<>();
			data.put ( "idUserToGet", Integer.toString( objUser.Usr_Id ) );
			data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
			data.put ( "userSessionToken", objUser.Usr_SessionToken );
			data.put ( "pageIndex", Integer.toString( pageIndex ) );
			data.put ( "pageCount", Integer.toString( 500 ) );

			ResultAPI resultAPI = api.getSync ( "Catalog", "GetAddressesByUser", data );

			int result;
			if ( resultAPI.getErrorCode() == 0 ) {
				result = saveAddresses ( resultAPI.getDataArr ( ) );
				if ( result == 1 ) {
					downloadAddresses ( );
				}
				else {
					objUpdate.UTa_AddressDB = objUpdate.UTa_Address;
					objUpdate.update( );
				}
			}
			else {
				flagError=1;
			}
		}

		/**
		 * Paged the same way as addresses. The brand table is marked current only after the final,
		 * short page.
		 */
		private void downloadBrands ( ) {
			pageIndex++;
			Map<String, String> data = new HashMap<>();
			data.put ( "customerId", Integer.toString( objUser.Cus_Id ) );
			data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
			data.put ( "userSessionToken", objUser.Usr_SessionToken );
			data.put ( "pageIndex", Integer.toString( pageIndex ) );
			data.put ( "pageCount", Integer.toString( 500 ) );

			ResultAPI resultAPI = api.getSync ( "Catalog", "GetCustomerBrands", data );

			int result;
			if ( resultAPI.getErrorCode() == 0 ) {
				result = saveBrands ( resultAPI.getDataArr ( ) );
				if ( result == 1 ) {
					downloadBrands ( );
				}
				else {
					objUpdate.UTa_BrandDB = objUpdate.UTa_Brand;
					objUpdate.update( );
				}
			}
			else {
				flagError=1;
			}
		}

		/**
		 * A single request, always for page 1 with a page size of 500; no further page is asked
		 * for.
		 */
		private void downloadClientTypes ( ) {
			Map<String, String> data = new HashMap<>();
			data.put ( "customerId", Integer.toString( objUser.Cus_Id ) );
			data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
			data.put ( "userSessionToken", objUser.Usr_SessionToken );
			data.put ( "pageIndex", Integer.toString( 1 ) );
			data.put ( "pageCount", Integer.toString( 500 ) );

			ResultAPI resultAPI = api.getSync ( "Catalog", "GetCustomerClientTypes", data );

			if ( resultAPI.getErrorCode() == 0 ) {
				saveClientTypes ( resultAPI.getDataArr ( ) );
				objUpdate.UTa_ClientTypeDB = objUpdate.UTa_ClientType;
				objUpdate.update( );
			}
			else {
				flagError=1;
			}
		}

		private void downloadSaleConditions ( ) {
			Map<String, String> data = new HashMap<>();
			data.put ( "customerId", Integer.toString( objUser.Cus_Id ) );
			data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
			data.put ( "userSessionToken", objUser.Usr_SessionToken );
			data.put ( "pageIndex", Integer.toString( 1 ) );
			data.put ( "pageCount", Integer.toString( 500 ) );

			ResultAPI resultAPI = api.getSync ( "Catalog", "GetCustomerSaleConditions", data );

			if ( resultAPI.getErrorCode() == 0 ) {
				saveSaleConditions ( resultAPI.getDataArr ( ) );
				objUpdate.UTa_SaleConditionDB = objUpdate.UTa_SaleCondition;
				objUpdate.update( );
			}
			else {
				flagError=1;
			}
		}

		/**
		 * A single request with no paging, and no date stamp to record.
		 */
		private void downloadSaleCanceled ( ) {
			Map<String, String> data = new HashMap<>();
			data.put ( "customerId", Integer.toString( objUser.Cus_Id ) );
			data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
			data.put ( "userSessionToken", objUser.Usr_SessionToken );

			ResultAPI resultAPI = api.getSync ( "Catalog", "GetCustomerSaleCanceled", data );

			if ( resultAPI.getErrorCode() == 0 ) {
				saveSaleCanceled ( resultAPI.getDataArr ( ) );
			}
			else {
				flagError=1;
			}
		}

		/**
		 * The advertising date is stamped only after saveAdvertising has inserted the rows and
		 * tried every image download.
		 */
		private void downloadAdvertising ( ) {
			Map<String, String> data = new HashMap<>();
			data.put ( "customerId", Integer.toString( objUser.Cus_Id ) );
			data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
			data.put ( "userSessionToken", objUser.Usr_SessionToken );

			ResultAPI resultAPI = api.getSync ( "Catalog", "GetCustomerAdvertising", data );

			if ( resultAPI.getErrorCode() == 0 ) {
				saveAdvertising ( resultAPI.getDataArr() );
				objUpdate.Uta_AdvertisingDB = objUpdate.Uta_Advertising;
				objUpdate.update( );
			}
			else {
				flagError=1;
			}
		}

		/**
		 * Sends contacts flagged as locally changed as a JSON array, with dates in MM/dd/yyyy
		 * form. Each contact the server returns is stored with Cct_Updated 0 and Cct_Aux "0", so
		 * it is not sent again. On an error the flags stay set and the contacts go out with the
		 * next sync.
		 */
		private void updateContacts ( ) {
			Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();
			ClientContact objContact = new ClientContact( objUser.Usr_Id );
			ArrayList<ClientContact> objContacts = new ArrayList<>();
			objContact.setContext( ActivityHome.this );
			objContacts = objContact.getContactsUpdated( );
			if ( objContacts.size() > 0 ) {
				String objArrayContacts = gson.toJson( objContacts );
				Map<String, String> data = new HashMap<> ( );
				data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
				data.put ( "userSessionToken", objUser.Usr_SessionToken );

				ResultAPI resultAPI = api.postSync ( "Catalog", "UpdateClientContacts" , data , objArrayContacts , 1 );

				if ( resultAPI.getErrorCode() == 0 ) {
					for ( ClientContact oContact : (ArrayList<ClientContact>) resultAPI.getDataArr() ) {
						oContact.setContext( ActivityHome.this );
						oContact.Usr_Id = objUser.Usr_Id;
						oContact.Cct_Updated = 0;
						oContact.Cct_Aux = "0";
						oContact.update( );
					}
				}
			}
		}

		/**
		 * Same push cycle as updateContacts, for client addresses: returned rows are saved with
		 * Add_Updated 0 and Add_IdAux "0".
		 */
		private void updateAddresses ( ) {
			Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy").create();
			Address objAddress = new Address( objUser.Usr_Id );
			ArrayList<Address> objAddresses = new ArrayList<>();
			objAddress.setContext( ActivityHome.this );
			objAddresses = objAddress.getClientsAddressesUpdated( );
			if ( objAddresses.size() > 0 ) {
				String objArrayAddresses = gson.toJson( objAddresses );
				Map<String, String> data = new HashMap<> ( );
				data.put ( "customerId", Integer.toString( objUser.Cus_Id ) );
				data.put ( "userId", Integer.toString( objUser.Usr_Id ) );
				data.put ( "userSessionToken", objUser.Usr_SessionToken );

				ResultAPI resultAPI = api.postSync ( "Catalog", "UpdateClientAddress" , data , objArrayAddresses , 1 );

				if ( resultAPI.getErrorCode() == 0 ) {
					for ( Address oAddress : (ArrayList<Address>) resultAPI.getDataArr() ) {
						oAddress.setContext( ActivityHome.this );
						oAddress.Usr_Id = objUser.Usr_Id;
						oAddress.Add_Updated = 0;
						oAddress.Add_IdAux = "0";
						oAddress.Update( );
					}
				}
			}
		}

		/**
		 * Deletes the local codes, signs in again with the stored credentials, and saves the new
		 * session token, which the later pushes in the same sync use. A server code is queued only
		 * when its Aut_Id differs from the row found by user id and code, and the queued codes are
		 * inserted in one call.
		 */
		private void updateAuthCodes( ) {
			AuthCode objAuthCode = new AuthCode( objUser.Usr_Id );
			objAuthCode.setContext( ActivityHome.this );
			objAuthCode.deleteByUserId( );
			Map<String, String> data = new HashMap<>();
			data.put ( "customerKey", objUser.Customer.Cus_Key );
			data.put ( "userKey", objUser.Usr_Key );
			data.put ( "userPassword", objUser.Usr_Password );

			ResultAPI resultAPI = api.getSync ( "Security", "SignUser", data );

			if ( resultAPI.getErrorCode() == 0 ) {
				objUser.Usr_SessionToken = ((User)resultAPI.getDataObj()).Usr_SessionToken;
				objUser.setContext( ActivityHome.this );
				objUser.update( );
				AuthCode objAuthCodeAux;
				ArrayList<AuthCode> objAuthCodes = new ArrayList<AuthCode> ( );
				for ( AuthCode oAC : ((User)resultAPI.getDataObj()).AuthorizationCode ) {
					objAuthCodeAux = oAC;
					objAuthCode.Aut_Code = objAuthCodeAux.Aut_Code;
					objAuthCode.Usr_Id = objUser.Usr_Id;
					objAuthCode.loadByUserIdAuthCode( );
					if ( objAuthCodeAux.Aut_Id != objAuthCode.Aut_Id ) {
						objAuthCodes.add( objAuthCodeAux );
					}
				}
				if ( objAuthCodes.size() > 0 ) {
					objAuthCode.insert( objAuthCodes );
				}
			}
		}

		/**
		 * Clears products together with their units, prices and discounts, since saveProducts
		 * fills all four from the same payload.
		 */
		private void deleteProducts ( ) {
			Product objProduct = new Product( objUser.Usr_Id );
			ProductUnit objUnit = new ProductUnit( objUser.Usr_Id );
			ProductPrice objPrice = new ProductPrice( objUser.Usr_Id );
			ProductDiscount objDiscount = new ProductDiscount( objUser.Usr_Id );

			objProduct.setContext(ActivityHome.this);
			objUnit.setContext(ActivityHome.this);
			objPrice.setContext(ActivityHome.this);
			objDiscount.setContext(ActivityHome.this);

			objProduct.deleteAllByUser( );
			objUnit.deleteAllByUser( );
			objPrice.deleteAllByUser( );
			objDiscount.deleteAllByUser( );
		}

		/**
		 * Debts, client addresses and contacts are cleared with the clients because they arrive
		 * nested in the client payload.
		 */
		private void deleteClients ( ) {
			Debt objDebt = new Debt( objUser.Usr_Id );
			Client objClient = new Client( objUser.Usr_Id );
			Address objAddress = new Address( objUser.Usr_Id );
			ClientContact objContact = new ClientContact( objUser.Usr_Id );

			objDebt.setContext( ActivityHome.this );
			objClient.setContext( ActivityHome.this );
			objAddress.setContext( ActivityHome.this );
			objContact.setContext( ActivityHome.this );

			objDebt.deleteAllByUser( );
			objClient.deleteAllByUser( );
			objAddress.deleteAllClientByUser( );
			objContact.deleteAllByUser( );
		}

		/**
		 * Removes only customer-level addresses and their child rows; client addresses are handled
		 * by deleteClients.
		 */
		private void deleteAddresses ( ) {
			Address objAddress = new Address( objUser.Usr_Id );
			AddressChild objChild = new AddressChild( objUser.Usr_Id );

			objAddress.setContext( ActivityHome.this );
			objChild.setContext( ActivityHome.this );

			objAddress.deleteAllCustomerByUser( );
			objChild.deleteAllByUser( );
		}

		private void deleteBrands ( ) {
			Brand objBrand = new Brand( objUser.Usr_Id );
			objBrand.setContext( ActivityHome.this );
			objBrand.deleteAllByUser( );
		}

		private void deleteSaleCanceled ( ) {
			SaleCanceled objSaleCanceled = new SaleCanceled( objUser.Usr_Id );
			objSaleCanceled.setContext( ActivityHome.this );
			objSaleCanceled.deleteAllByUser( );
		}

		private void deleteClientTypes ( ) {
			ClientType objClientType = new ClientType( objUser.Usr_Id );
			objClientType.setContext( ActivityHome.this );
			objClientType.deleteAllByUser( );
		}

		private void deleteSaleConditions ( ) {
			SaleCondition objSaleCondition = new SaleCondition( objUser.Usr_Id );
			objSaleCondition.setContext( ActivityHome.this );
			objSaleCondition.deleteAllByUser( );
		}

		private void deleteAdvertising ( ) {
			Advertising objAdvertising = new Advertising( objUser.Usr_Id );
			objAdvertising.setContext( ActivityHome.this );
			objAdvertising.deleteAllByUser( );
		}

		/**
		 * Inserts the products, then flattens their prices and units and keeps only the first
		 * discount of each product. If the flattening loop throws, whatever was gathered before
		 * that point is still inserted.
		 */
		private int saveProducts ( ArrayList<Product> objProducts ){
			System.gc();
			Product objProduct = new Product( objUser.Usr_Id );
			ProductUnit objUnit = new ProductUnit( objUser.Usr_Id );
			ProductPrice objPrice = new ProductPrice( objUser.Usr_Id );
			ProductDiscount objDiscount = new ProductDiscount( objUser.Usr_Id );

			objProduct.setContext(ActivityHome.this);
			objUnit.setContext(ActivityHome.this);
			objPrice.setContext(ActivityHome.this);
			objDiscount.setContext(ActivityHome.this);

			objProduct.insert(objProducts);
			ArrayList<ProductPrice> objProductPrices = new ArrayList<>();
			ArrayList<ProductUnit> objProductUnits = new ArrayList<>();
			ArrayList<ProductDiscount> objProductDiscounts = new ArrayList<>();

			int i = 0;
			try {
				for ( i =0;i<objProducts.size();i++){
					objProductPrices.addAll(objProducts.get(i).ProductPrices);
					objProductUnits.addAll(objProducts.get(i).ProductUnits);
					if ( !objProducts.get(i).ProductDiscounts.isEmpty() ) objProductDiscounts.add( objProducts.get(i).ProductDiscounts.get(0)	);
				}
			}
			catch (Exception err){
				err.getMessage();
			}
			objDiscount.insert(objProductDiscounts);
			objPrice.insert(objProductPrices);
			objUnit.insert(objProductUnits);


			objProductDiscounts.clear();
			objProductPrices.clear();
			objProductUnits.clear();
			System.gc();

			// A full page of 500 tells downloadProducts to fetch the next page.
			return objProducts.size() == 500 ? 1 : 0;
		}

		/**
		 * Inserts the clients, then their nested contacts, addresses and debts. The return value
		 * depends on how many agents are left, not on page size: 1 while pageIndex is below
		 * Agents.size().
		 */
		private int saveClients ( ArrayList<Client> objFileClients ) {
			Client objClient = new Client( objUser.Usr_Id );
			Address objAddress =  new Address( objUser.Usr_Id );
			Debt objDebt = new Debt( objUser.Usr_Id );
			ClientContact objContact = new ClientContact( objUser.Usr_Id );
			objDebt.setContext( ActivityHome.this );
			objClient.setContext( ActivityHome.this );
			objAddress.setContext( ActivityHome.this );
			objContact.setContext( ActivityHome.this );

			objClient.insert( objFileClients );

			ArrayList<Address> objAddresses = new ArrayList<>();
			ArrayList<Debt> objDebts = new ArrayList<>();
			ArrayList<ClientContact> objClientContacts = new ArrayList<>();
			for ( int i =0;i<objFileClients.size();i++){
				objAddresses.addAll(objFileClients.get(i).Addresses);
				objDebts.addAll(objFileClients.get(i).Debts);
				objClientContacts.addAll(objFileClients.get(i).ClientContacts);
			}
			objContact.insert( objClientContacts );
			objAddress.insert( objAddresses );
			objDebt.insert( objDebts );

			objClientContacts.clear();
			objAddresses.clear();
			objDebts.clear();

			return pageIndex < objUser.Agents.size( ) ? 1 : 0;
		}

		/**
		 * The same AddressChild object is reused, with its AddParent_Id set before each insert, so
		 * each batch of children is tied to its parent address.
		 */
		private int saveAddresses ( ArrayList<Address> objFileAddresses ) {

			Address objAddress = new Address( objUser.Usr_Id );
			AddressChild objAddressChild = new AddressChild( objUser.Usr_Id );

			objAddress.setContext( ActivityHome.this );
			objAddressChild.setContext( ActivityHome.this );

			objAddress.insert( objFileAddresses );
			for ( int i =0;i<objFileAddresses.size();i++){
				objAddressChild.AddParent_Id = objFileAddresses.get(i).Add_Id;
				objAddressChild.insert( objFileAddresses.get(i).Childs );
			}
			// A full page of 500 asks downloadAddresses for another page.
			return objFileAddresses.size() == 500 ? 1 : 0;
		}

		private int saveBrands ( ArrayList<Brand> objFileBrands ) {
			Brand  objBrand = new Brand( objUser.Usr_Id );
			objBrand.setContext( ActivityHome.this );
			objBrand.insert( objFileBrands );
			// A full page of 500 asks downloadBrands for another page.
			return objFileBrands.size() == 500 ? 1 : 0;
		}

		private void saveClientTypes ( ArrayList<ClientType> objFileClientTypes ) {
			ClientType objClientType =  new ClientType( objUser.Usr_Id );
			objClientType.setContext( ActivityHome.this );
			objClientType.insert( objFileClientTypes );
		}

		private void saveSaleConditions ( ArrayList<SaleCondition> objFileSaleConditions ) {
			SaleCondition objSaleCondition =  new SaleCondition( objUser.Usr_Id );
			objSaleCondition.setContext( ActivityHome.this );
			objSaleCondition.insert( objFileSaleConditions );
		}

		private void saveSaleCanceled ( ArrayList<SaleCanceled> objFileSaleCanceled ) {
			SaleCanceled objSaleCanceled =  new SaleCanceled( objUser.Usr_Id );
			objSaleCanceled.setContext( ActivityHome.this );
			objSaleCanceled.insert( objFileSaleCanceled );
		}

		private void saveAdvertising ( ArrayList<Advertising> objFileAdvertising ) {

			Advertising objAdvertising = new Advertising( objUser.Usr_Id );
			ArrayList<String[]> objAuxImages = new ArrayList<>();
			objAdvertising.setContext( ActivityHome.this );
			String saveDirectory;
			// Each ad's image URL is replaced by a local path before insertion, and the remote URL
			// is kept for the download afterwards. For user 7 and ad 12 the path ends in
			// /ASM/Ads/7Img12.jpg under external storage.
			for ( Advertising oAdv : objFileAdvertising ) {
				saveDirectory = String.format(
						"%s/ASM/Ads/%sImg%d.jpg" ,
						Environment.getExternalStorageDirectory().toString( ),
						objUser.Usr_Id,
						oAdv.Ads_Id );
				objAuxImages.add( new String[] { saveDirectory , oAdv.Ads_urlImage } );
				oAdv.Ads_urlImage = saveDirectory;
			}

			objAdvertising.insert( objFileAdvertising );

			for ( String[] s : objAuxImages ) {
				downloadImage( s[1] , s[0] );
			}
		}

		/**
		 * Copies the remote image into the file in 1 KB chunks. Any exception ends the copy
		 * silently, which can leave a partial file or no file, while the stored row already points
		 * at that path.
		 */
		private void downloadImage ( String URLImage , String nameImage ) {
			try {
				URL url = new URL( URLImage );
				URLConnection objURLConnection = url.openConnection( );
				objURLConnection.connect( );
				int lenghtOfFile = objURLConnection.getContentLength( );
				InputStream input = new BufferedInputStream( url.openStream( ) );
				OutputStream output = new FileOutputStream( nameImage );
				byte data[] = new byte[1024 ];
				int count;
				while( ( count = input.read( data ) ) != -1 ){
					output.write( data, 0, count );
				}
				output.flush( );
				output.close( );
				input.close( );
			} catch ( Exception ignored ) {
			}
		}
	}
}
