package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.CustomTypefaceSpan;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

/**
 * Home screen of a driver (profile 8). The drawer switches between the shipments of the last days
 * (FragmentShiping, shown first) and the driver's start page (FragmentHomeChoferes). Both are put
 * into main_container, beside the app bar that FragmentShiping adds its header to.
 */
public class ActivityHomeChofer extends AppCompatActivity {

	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );

		setContentView ( R.layout.activity_home );

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			actionBar.setHomeAsUpIndicator( R.drawable.drawer_toggle );
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.getMenu().clear();
		navigationView.inflateMenu(R.menu.menu_drawer_chofer);

		Typeface font = Typeface.createFromAsset( this.getAssets(), "fonts/mank.ttf" );
		Menu menu = navigationView.getMenu();
		for ( int i = 0; i < menu.size(); i++ ) {
			SpannableString title = new SpannableString( menu.getItem(i).getTitle() );
			title.setSpan(new CustomTypefaceSpan("" , font), 0 , title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			menu.getItem(i).setTitle(title);
		}

		navigationView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {
						menuItem.setChecked(true);
						selectItemNavigationDrawer(menuItem);
						drawerLayout.closeDrawers();
						return true;
					}
				});

		if ( savedInstanceState == null ) {
			selectItemNavigationDrawer( menu.getItem(0) );
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId( ) == android.R.id.home ) {
			drawerLayout.openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}

		return (super.onKeyDown(keyCode, event));
	}

	private void selectItemNavigationDrawer ( MenuItem menuItem ) {
		Fragment fragment = menuItem.getItemId ( ) == R.id.item_embarques
				? new FragmentShiping( )
				: new FragmentHomeChoferes( );

		getSupportFragmentManager().beginTransaction ( )
				.replace ( R.id.main_container, fragment )
				.commit ( );

		setTitle ( menuItem.getTitle() );
	}
}
