/*
 * Hosts the main screen: a toolbar with a navigation drawer whose items swap a FragLista into the
 * frame layout, each item passing a one-letter code under KEY. On start it asks for storage
 * access. Once that is granted or not needed, it reads the stored Configuracao and, when its
 * status is "A", starts the alarm through MetodosUtils. Camera access is asked for only after
 * storage is granted. The field operacao holds the code of the fragment on screen; abreFragment
 * uses it to skip reopening the same list, and onBackPressed uses it to return to the "P" list
 * before leaving.
 */
package com.midevel.cameraftp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.midevel.cameraftp.dominio.RepConfiguracao;
import com.midevel.cameraftp.entidades.Configuracao;
import com.midevel.cameraftp.utils.MetodosUtils;

public class ActInicio extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read by FragLista when it builds the settings form; the value "RES" hides most settings rows
     * and locks the status switch.
     */
    public static String usuario = "";
    /**
     * Bundle key under which abreFragment passes the list code and FragLista reads it back.
     */
    public static String KEY = "TIPOPE";
    private DrawerLayout drawerLayout;
    private Toolbar tbInicio;
    /**
     * Starts empty so the first abreFragment call, with "P", never matches and always loads a
     * fragment.
     */
    private String operacao = "";

    //PARÂMETROS UTILIZADOS PARA SOLICITAR PERMISSÃO DE ACESSO
    private final int REQUEST_PERMISSION_STORAGE = 1;
    private final int REQUEST_PERMISSION_CAMERA = 2;

    private final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_inicio);

        // Only the storage request is made here; the camera request follows from
        // onRequestPermissionsResult, so the two dialogs are not shown together.
        permissaoStorage();
        componentes();

        // The thread only hands work back to the UI thread, where a 1 ms post runs abreFragment
        // after onCreate returns, by which time componentes has set the toolbar and drawer it
        // needs.
        Thread thread = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                abreFragment(R.string.str_pendencias, R.string.str_obspen, "P");
                            }
                        }, 1);
                    }
                });
            }
        };

        thread.start();

    }

    /**
     * Passes the given Configuracao to RepConfiguracao.consultar and then reads its status; only
     * "A" starts the alarm, and any other status leaves the alarm untouched.
     */
    public void iniciaTimer(Configuracao configuracao) {
        new RepConfiguracao().consultar(configuracao);
        if (configuracao.getStatus().equals("A")) {
            new MetodosUtils(this).startAlarm(true);
        }
    }

    public void permissaoCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    /**
     * On API levels below 23, or when write access is already held, the timer starts at once,
     * after camera access is asked for; otherwise it waits for onRequestPermissionsResult. Only
     * WRITE_EXTERNAL_STORAGE is checked, though both storage permissions are requested.
     */
    public void permissaoStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_STORAGE);
            }else{
                permissaoCamera();
                iniciaTimer(new Configuracao());
            }
        }else{
            iniciaTimer(new Configuracao());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE:
                // Only the first entry of grantResults is checked; an empty array, as when the
                // request is interrupted, counts as denied and shows the message without starting
                // the timer.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permissão cedida
                    permissaoCamera();
                    iniciaTimer(new Configuracao());
                } else {
                    // Permissão negada
                    Toast.makeText(this, R.string.str_msgpermissao, Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void componentes() {
        tbInicio = findViewById(R.id.toolbar_inicio);
        setSupportActionBar(tbInicio);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tbInicio.setTitleTextColor(getResources().getColor(android.R.color.white));

        //Instancia o drawerLayout
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon in tbInicio and, registered as the drawer listener,
        // follows the drawer as it opens and closes; syncState sets its first state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, tbInicio, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        //Instanciar o navigation view
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        //Verifica se o menu está aberto
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            //Fecha o menu
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // With the drawer closed, Back from any other screen first returns to the "P" list,
            // and only Back from "P" leaves; for example from "E", Back shows "P", and a second
            // Back closes the activity.
            if (!operacao.equals("P")) {
                abreFragment(R.string.str_pendencias, R.string.str_obspen, "P");
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_pendencia) {
            abreFragment(R.string.str_pendencias, R.string.str_obspen, "P");
        } else if (id == R.id.nav_enviados) {
            abreFragment(R.string.str_enviados, R.string.str_obsenv, "E");
        } else if (id == R.id.nav_lixeira) {
            abreFragment(R.string.str_lixeira, R.string.str_obslix, "L");
        } else if (id == R.id.nav_logs) {
            abreFragment(R.string.str_logs, R.string.str_obslog, "T");
        } else if (id == R.id.nav_config) {
            abreFragment(R.string.str_config, R.string.str_obscfg, "C");
        } else if (id == R.id.nav_exit) {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Calls the superclass directly so the redirect to the "P" list in onBackPressed is
            // bypassed and the activity closes from any screen.
            super.onBackPressed();
        }
        return true;
    }

    /**
     * Asking for the code already on screen only closes the drawer. Otherwise the title, subtitle
     * and operacao change at once, and the FragLista replacement is committed on the UI thread
     * about 200 ms later.
     */
    public void abreFragment(final int title, final int subtitle, final String deskey) {
        drawerLayout.closeDrawer(GravityCompat.START);

        if (!operacao.equals(deskey)) {
            operacao = deskey;
            tbInicio.setTitle(title);
            tbInicio.setSubtitle(subtitle);

            Thread thread = new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FragLista fragLista = new FragLista();
                                    Bundle bundle = new Bundle();
                                    // FragLista reads this code in onCreateView and needs it
                                    // there.
                                    bundle.putString(KEY, deskey);
                                    fragLista.setArguments(bundle);
                                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragLista).commit();
                                }
                            }, 200);
                        }
                    });
                }
            };

            thread.start();
        }
    }

}
