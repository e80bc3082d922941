/*
 * Main screen shown after login. It reads the stored member details through the base class's
 * preference getters, shows them in the navigation drawer header, and shows a one-time banner
 * dialog until the user acknowledges it. It fills a ListView of course categories from a JSON
 * array, fetched by HTTP POST when online or read from a bundled raw resource when offline. Taps
 * on categories, drawer items and menu items open other activities or browser pages. The back key
 * closes the drawer first and otherwise asks before finishing.
 */
package in.brisara.sbs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,SBSConstants {
    private String loginName, roleName, userId, UserReferralCode;
    public String user_name,user_email,user_photo,accountId,referralCode;
    private int roleId,bannerId;
    public int CatId,CategoryId,Count,CategoryImage;
    public String CatName,CategoryName;
    /**
     * Ten entries that all name the same drawable; only index 0 is read, when each Category is
     * built, so every row gets the same icon.
     */
    int[] imageId = { R.drawable.logo,R.drawable.logo,R.drawable.logo,R.drawable.logo,R.drawable.logo,R.drawable.logo,R.drawable.logo,
            R.drawable.logo,R.drawable.logo,R.drawable.logo};
    /**
     * Backing list shared by the adapter, the item click handler and getData; a row position is
     * used directly as an index into it.
     */
    private List<Category> CategoryList = new ArrayList<>();
    public static final String CategoryURL = "http://portal.example/admin/json/category.php";
    /**
     * Static, so it is shared by every instance and reset from preferences on each onCreate.
     */
    public static int memId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportPostponeEnterTransition();
        setContentView(R.layout.activity_main);
        // Turns on StrictMode's default thread and VM checks for the process, so disk or network
        // access on this thread is reported.
        StrictMode.enableDefaults();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        memId = getPreferencesMemId();
        user_name = getPreferencesName();
        user_email = getPreferencesEmailId();
        roleId = getPreferencesRoleId();
        userId = getPreferencesUserCode();
        bannerId = getPreferencesBannerId();
        // A stored banner id of 0 means the banner was never acknowledged; openDialog stores 1
        // when its OK image is tapped, so the banner appears only until then.
        if (bannerId == 0) {
            openDialog();
        }
        accountId = String.valueOf(memId);
        // Only roles 1, 5, 6 and 10 get a name; any other id leaves roleName null.
        switch (roleId){
            case 1 :
                roleName = "MEMBER";
                break;
            case 5 :
                roleName = "VENDOR";
                break;
            case 6 :
                roleName = "AUTHOR";
                break;
            case 10 :
                roleName = "ADMIN";
                break;
        }
        FloatingActionButton Share = (FloatingActionButton) findViewById(R.id.Share);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read from preferences again on every tap, not taken from userId
                // captured in onCreate, so a value stored later is still used.
                UserReferralCode = getPreferencesUserCode();
                getUserShare(UserReferralCode);
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Syncs the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                assert navigationView != null;
        View headerLayout = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(this);
        // Drawer Layout User details
        ImageView profilePhoto = (ImageView) headerLayout.findViewById(R.id.user_photo);
        TextView profileName = (TextView) headerLayout.findViewById(R.id.user_name);
        TextView profileEmail = (TextView) headerLayout.findViewById(R.id.user_email);
        profileName.setText(user_name);
        profileEmail.setText(user_email);
        // The whole header is clickable and opens the dashboard, passing the preference values
        // read above; user_name is sent under the key "loginName".
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dash = new Intent(MainActivity.this, DashboardActivity.class);
                dash.putExtra("memId", memId);
                dash.putExtra("roleId", roleId);
                dash.putExtra("userId", userId);
                dash.putExtra("loginName", user_name);
                startActivity(dash);
                }
            });
        // The adapter must be attached and the list filled before the click callback is
        // registered, because that callback indexes CategoryList by row position.
        populateCategoryList();
        registerClickCallback();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_store: {
                Intent store = new Intent(MainActivity.this, KeyActivity.class);
                startActivity(store);
                break;
            }
            case R.id.action_ticket: {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/Hall/index.php"));
                startActivity(browserIntent);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     Get Course and Category Information
    */
    private void getData() {
              // The online path POSTs to CategoryURL with no body. If the request throws, is stays
              // null, so the reading block fails too and result stays "". Parsing "" then throws,
              // which shows the toast. For example, a reply of
              // [{"categoryname":"Art","categoryid":3,"count":2}] adds one Category("Art", 3, 2,
              // imageId[0]).
              if (isOnline()) {
                 InputStream is = null;
                 String result = "";
                 try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(CategoryURL);
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                 } catch (Exception e) {}
                 try {
                         // The reply is decoded as ISO-8859-1 through an 8-character buffer, and
                         // each line is rejoined with "\n", so line breaks in the reply are kept
                         // but do not affect the JSON parse.
                         BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                         StringBuilder sb = new StringBuilder();
                         String line = null;
                         while ((line = reader.readLine()) != null) {
                             sb.append(line + "\n");
                         }
                         is.close();
                         result = sb.toString();
                            } catch (Exception e) {}

                    try {
                          JSONArray jsonArray = new JSONArray(result);
                              // Each element needs "categoryname", "categoryid" and "count". A
                              // missing key throws, which ends the loop, but categories already
                              // added stay in the list and the toast still appears.
                              for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // These are fields, not locals, so after the loop they
                                        // hold the values of the last element parsed.
                                        CategoryName = jsonObject.getString("categoryname");
                                        CategoryId = jsonObject.getInt("categoryid");
                                        Count = jsonObject.getInt("count");
                                        CategoryImage = imageId[0];
                                        CategoryList.add(new Category(CategoryName, CategoryId, Count,CategoryImage));
                              }
                        } catch (Exception e) {
                            Toast.makeText(this, "Unable to load the categories, please try again!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                            // Offline: read the bundled category list
                            InputStream inputStream  =  getResources().openRawResource(R.raw.category);
                            // The offline path copies the raw resource one byte at a time until
                            // read returns -1. toString then decodes the bytes with the platform
                            // default charset.
                            ByteArrayOutputStream result = new ByteArrayOutputStream();
                            int j;
                            try {
                                  j = inputStream.read();
                                      while (j != -1) {
                                          result.write(j);
                                          j = inputStream.read();
                                      }
                            inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    try {
                        // The bundled file uses the same JSON shape as the server reply. Here a
                        // parse error is ignored with no toast, so the list may be partly filled
                        // or empty.
                        JSONArray jsonArray = new JSONArray(result.toString());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CategoryName = jsonObject.getString("categoryname");
                            CategoryId = jsonObject.getInt("categoryid");
                            Count = jsonObject.getInt("count");
                            CategoryImage = imageId[0];
                            CategoryList.add(new Category(CategoryName, CategoryId, Count,CategoryImage));
                                        }
                        } catch (Exception e) {}

                }

      }
    /*
    Populate Category List
    */
    private void populateCategoryList() {
        // The adapter wraps CategoryList itself, so whatever getData adds to that list is what the
        // rows show. Those items are added during onCreate, before the list is first drawn.
        ArrayAdapter<Category> adapter = new CategoryListAdapter();
        ListView list = (ListView) findViewById(R.id.CategoryList);
        list.setAdapter(adapter);
        // setNestedScrollingEnabled exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            list.setNestedScrollingEnabled(true);
        }
        getData();
    }
    /*
    Getting View to Category List
    */
    private void registerClickCallback() {
        // A row with a count of 0 only shows a "Launching Soon" toast. Any other count opens
        // CourseActivity with the category id and the row position.
        ListView list = (ListView) findViewById(R.id.CategoryList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View viewClicked,int position, long id) {
                Category clickCategory = CategoryList.get(position);
                CatId = clickCategory.getCategoryId();
                CatName = clickCategory.getCategoryName();
                if (clickCategory.getCount() == 0) {
                    Toast.makeText(MainActivity.this, CatName + "\nLaunching Soon..", Toast.LENGTH_SHORT).show();
                } else {
                    Intent cour = new Intent(MainActivity.this, CourseActivity.class);
                    cour.putExtra("CatId", CatId);
                    cour.putExtra("position", position);
                    startActivity(cour);
                }
            }
        });
    }

    @Override
    public boolean     onNavigationItemSelected(MenuItem item) {
       if (item.isChecked()) item.setChecked(false);
       else item.setChecked(true);
        // Each known drawer id opens a fixed page through an ACTION_VIEW intent, which is handled
        // by a browser. An id not listed opens nothing, but still reaches the title change and the
        // drawer close below.
        switch (item.getItemId()) {
            case R.id.nav_web_home : {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/site/page/home.php"));
                startActivity(browserIntent);
                break;
            }
            case R.id.nav_workshop : {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/site/page/workshop.php"));
                startActivity(browserIntent);
                break;
            }
            case R.id.nav_course : {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/site/page/course.php"));
                startActivity(browserIntent);
                break;
            }
            case R.id.nav_internship : {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/site/page/internship.php"));
                startActivity(browserIntent);
                break;
            }
            case R.id.nav_projects : {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/site/page/projects.php"));
                startActivity(browserIntent);
                break;
            }
            case R.id.nav_products : {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/site/page/products.php"));
                startActivity(browserIntent);
                break;
            }
            case R.id.nav_members : {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/admin/index.php"));
                startActivity(browserIntent);
                break;
            }
            case R.id.nav_client : {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/site/page/client.php"));
                startActivity(browserIntent);
                break;
            }
            case R.id.nav_careers : {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/site/page/career.php"));
                startActivity(browserIntent);
                break;
            }
            case R.id.nav_support : {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/site/page/support.php"));
                startActivity(browserIntent);
                break;
            }

        }
        if (item.isChecked()) item.setChecked(false);
        else item.setChecked(true);
        // The toolbar title becomes the tapped item's title, and the drawer then closes on the
        // start side.
        setTitle(item.getTitle());
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public void onBackPressed() {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only asks about exiting when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
                exitDialog();
        }
    }

    private  void exitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // setCancelable(false) means back or an outside tap cannot dismiss the prompt. Only Yes,
        // which finishes the activity, or No closes it.
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    public void openDialog() {
        // Only the dialog_ok image stores bannerId 1. A dialog is cancelable by default, so
        // closing it with back leaves the stored id at 0, and the banner shows again on the next
        // onCreate.
        final Dialog dialog = new Dialog(MainActivity.this,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.banner);
        ImageView ok = (ImageView) dialog.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bannerId = 1;
                storePreferencesBannerId(bannerId);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Row adapter over CategoryList. Each row shows the category name, its icon and a course count
     * label.
     */
    private class CategoryListAdapter extends ArrayAdapter<Category>{
        public CategoryListAdapter() {
            super(MainActivity.this,R.layout.category_list,CategoryList);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View CategoryView = convertView;
            // A recycled row is reused when one is given; a new one is inflated only when
            // convertView is null.
            if (CategoryView == null){
                CategoryView = getLayoutInflater().inflate(R.layout.category_list,parent,false);
            }
            Category CurrentCategory = CategoryList.get(position);
            TextView CategoryName = (TextView) CategoryView.findViewById(R.id.CategoryName);
            CategoryName.setText(CurrentCategory.getCategoryName());
            ImageView IconView = (ImageView) CategoryView.findViewById(R.id.IconId);
            IconView.setImageResource(CurrentCategory.getCategoryImage());
            TextView CourseCount = (TextView) CategoryView.findViewById(R.id.CourseCount);
            // Count 0 leaves the label blank, 1 gives "1 Course", and 3 gives "3 Courses".
            if (CurrentCategory.getCount() == 0){
                CourseCount.setText("");
            } else if (CurrentCategory.getCount() == 1) {
                    CourseCount.setText(CurrentCategory.getCount() + " Course");
            }else {
                    CourseCount.setText(CurrentCategory.getCount() + " Courses");
            }
            // The animation is loaded on every bind with its duration forced to 500 ms, so rows
            // animate again each time they scroll into view.
            Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.push_up_in);
            animation.setDuration(500);
            CategoryView.startAnimation(animation);
            return CategoryView;
        }
    }
}
