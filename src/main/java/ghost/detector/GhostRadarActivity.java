/*
 * Runs a full-screen radar display drawn on a SurfaceView: a background, a scrolling green graph,
 * a dial turned by the compass, fading ghost markers and a rotating sweep. The Radar view owns a
 * RadarThread that locks the canvas in a loop, draws a splash screen for about five seconds, then
 * draws each frame through ejecutandoRadar. Orientation sensor callbacks on the main thread write
 * valorBrujula, which the draw methods read to turn the dial and the sweep. Ghosts are built from
 * per-second tables scaled by max, nudged on some seconds by actualizarFantasmas, and rebuilt by
 * crearFantasmas after the list has been empty for ten seconds. A help dialog opens at start until
 * the user turns it off through shared preferences.
 */
package ghost.detector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.captcxxndeqjdciqxxbs.AdController;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class GhostRadarActivity extends Activity implements SensorListener{

	public static boolean appEjecutada;
	
	private static final int DIALOG_INFO=0;
	private static final int DIALOG_INFO_MENU=1;
	private static final int RATE_MENU=2;
	
	private Paint mPaint = new Paint();
	private Paint verde = new Paint();
	private Paint azul = new Paint();
	private Paint pBlanco = new Paint();
	private Paint iPaint = new Paint();
	private Paint pRojo = new Paint();
	/**
	 * Compass heading in degrees, taken from the first orientation value in onSensorChanged on the
	 * main thread and read by the drawing thread on every frame.
	 */
	private static float valorBrujula;
	/**
	 * posXSensor0, anchoSensor and interbaloSensor set where the graph in pintarSensor starts, how
	 * wide it is and the step between its samples.
	 */
	public int anchoSensor;
	public int posXSensor0;
	public int interbaloSensor;
	/**
	 * Sweep angle in degrees; pintarBarrido adds 3 per frame and sets it back to 0 at 360, and
	 * pintarFantasmas compares ghost bearings against it.
	 */
	int anguloBarrido=0;
	int altoPantalla;
	int anchoPantalla;
 	Bitmap radar;
	Bitmap caratula;
	Bitmap fondo;
	Bitmap barrido;
	Bitmap fantasma;
	Bitmap fantasmaC;
	Bitmap fantasmaM;
	Bitmap fantasmaG;
	/**
	 * max bounds ghost coordinates from the dial centre, and min lifts small ones; both are set in
	 * onCreate from the screen width.
	 */
	int max;
	int min;
	private SensorManager mSensorManager;
	/**
	 * Ghosts shown on the radar. crearFantasmas clears and refills this list, actualizarFantasmas
	 * moves or removes entries, and the draw methods read it on every frame.
	 */
	ArrayList<Fantasma> fantasmas;
	/**
	 * Flipped on every frame so successive graph samples alternate in sign.
	 */
	boolean esPositivo=true;
	/**
	 * tirarPulso and _transparencia1 are set in pintarSensor from the ghosts on screen and pick
	 * how tall the graph swings.
	 */
	public float _transparencia1;
	public boolean tirarPulso;
	/**
	 * Graph samples. Each frame adds one value and removes the first, so the length set in
	 * onCreate never changes.
	 */
	ArrayList<Integer> datos;
	/**
	 * Values refreshed about once a second by RadarThread.run and printed on screen by
	 * pintarSensor.
	 */
	public static double ran1;
	public static double ran2;
	public final static String MY_LB_SECTION_ID_NOTIS = "YOUR_LB_SECTION_ID_NOTIS"; // LB Ad Code - Notifications.
	public final static String MY_LB_SECTION_ID_ICONS = "YOUR_LB_SECTION_ID_ICONS"; // LB Ad Code - Icons.
	public static AdView adView;
	private boolean mostrarAyuda;
	private LinearLayout publicidad;
    /**
     * Frame counters for pintarFPS: fps counts frames since tFPSAnterior, and fpsAux holds the
     * last finished one-second count.
     */
    int fps;
    int fpsAux;
    long tFPSAnterior;
    
    /**
     * Position tables read by dameFantasma1, dameFantasma2 and dameFantasma3 at the index given by
     * the current second from Date.getSeconds, so they must cover every value that call can
     * return; each entry is multiplied by max to give an offset from the dial centre.
     */
    static final float[] relX1=new float[]{0.40660107f,-0.31744778f,0.9588323f,0.2829554f,0.1506002f,0.42589074f,-0.9078062f,0.73662347f,-0.4941339f,0.13864309f,0.8760873f,-0.7417692f,0.29360092f,0.057202935f,0.15946478f,-0.26060927f,0.76259094f,0.50326014f,0.982309f,0.6386857f,0.65821797f,0.077254474f,0.727984f,0.21844411f,0.95302176f,0.5241602f,0.37411863f,0.11407113f,-0.5124108f,-0.44057012f,0.81884354f,0.58172894f,-0.6012612f,-0.11165565f,0.8490999f,0.6958334f,0.61920565f,0.45259506f,0.29856908f,0.20004028f,0.7772703f,0.41429746f,-0.7838276f,0.27657807f,0.18302304f,0.71514684f,0.006705582f,-0.92868733f,0.691931f,0.26091957f,-0.11087793f,0.93682855f,0.19504797f,0.29977566f,0.78169113f,0.5187771f,0.2762875f,0.3125323f,0.049976528f,0.5987268f};
	static final float[] relY1=new float[]{0.59280175f,0.83934045f,0.9806748f,0.90552324f,-0.009892583f,0.104730666f,-0.749727f,-0.32014883f,-0.4273848f,0.42090207f,0.15834635f,-0.72590154f,0.85607034f,0.59387296f,0.07005519f,0.83007395f,0.67891455f,0.5084484f,0.99148166f,0.7334862f,0.47379702f,0.9506099f,-0.9013437f,0.73016095f,0.2987911f,0.056659937f,0.69332874f,0.17488587f,0.93239635f,0.53711635f,0.2774272f,0.40437108f,0.6060761f,0.808985f,0.72774184f,0.2264986f,0.053524196f,0.44621664f,-0.57065225f,0.30773818f,-0.9328827f,0.76528317f,-0.50272745f,0.0014842153f,0.5514383f,0.19782507f,0.32226068f,-0.059346616f,0.8186059f,-0.30199748f,0.17868638f,0.66136134f,0.77074724f,0.24728787f,0.3113528f,0.8882245f,0.16629565f,0.32491565f,0.4145077f,0.0179348f};
	static final float[] relX2=new float[]{0.07779759f,0.44960195f,0.5617257f,0.30382818f,-0.5896537f,0.3303228f,0.4346922f,0.933449f,0.7626245f,0.65400475f,0.39144903f,0.024892926f,0.50895834f,-0.2668271f,0.112801135f,0.85275364f,0.6131307f,0.18211925f,0.9396297f,0.7713135f,0.37352526f,0.5764341f,0.055482924f,0.81263506f,0.6418106f,0.12408441f,0.78368604f,0.70826215f,0.9998208f,-0.85013753f,0.32017314f,0.077325284f,-0.8147695f,0.759283f,0.58630854f,0.15959698f,0.91710746f,0.65491f,-0.24647301f,0.9864256f,0.09079492f,0.62384987f,0.4530254f,0.024163902f,-0.692093f,0.40436846f,0.9063502f,0.8247487f,0.30666417f,0.06739956f,0.16890234f,0.684041f,-0.44441807f,0.36353326f,-0.86264837f,0.5997343f,-0.16836447f,0.81685805f,0.6460336f,-0.23437166f};
	static final float[] relY2=new float[]{0.9811978f,-0.91679513f,0.24561965f,-0.04836744f,-0.8035559f,-0.7077649f,0.9811351f,-0.02504778f,0.8633828f,0.59368944f,0.7350238f,0.24950367f,0.18406934f,0.44816577f,0.16138738f,0.3018968f,0.86847734f,0.91856754f,0.09976202f,0.2045322f,0.6438498f,0.048825562f,0.11463928f,-0.35464197f,0.6082182f,0.21586263f,0.03818643f,0.20468956f,0.7195278f,0.9734623f,0.7622045f,0.36913234f,-0.6562901f,0.80013275f,0.4074189f,0.38615954f,-0.63973576f,0.9645755f,-0.9353779f,0.18859577f,0.42895675f,0.6857579f,0.47163355f,0.9861134f,-0.3685857f,0.49048448f,0.2826665f,0.26427376f,0.5207166f,0.65492725f,0.9478182f,0.20390272f,-0.7187409f,0.69533163f,0.4869405f,0.08813506f,0.3781594f,0.5227187f,0.78027934f,0.2936414f};
	static final float[] relX3=new float[]{0.7553125f,0.36441803f,-0.43050408f,0.44493377f,-0.9289992f,0.6668018f,0.9609548f,0.119975924f,-0.94489396f,0.016799271f,0.8639913f,0.045271814f,0.94912255f,-0.013545752f,-0.23091608f,0.30366683f,0.8549254f,0.112572014f,-0.29421085f,0.103506446f,0.3768766f,-0.06068629f,0.12475121f,0.120419145f,0.21646106f,0.8318598f,-0.8536856f,-0.105598986f,0.15527308f,0.94235253f,0.87244695f,0.12651032f,0.05087155f,0.19054312f,0.019145489f,0.46383792f,0.3121332f,0.83795065f,-0.115305126f,0.38903356f,0.086173356f,-0.29038668f,0.26272035f,0.29196984f,0.57219094f,0.45346713f,-0.6362238f,0.6318918f,-0.18386698f,-0.4357804f,0.07951772f,0.516327f,0.07045215f,0.32523215f,0.24959344f,0.5036568f,0.055631995f,-0.65754324f,0.8749136f,0.31616622f};
	static final float[] relY3=new float[]{-0.1875388f,0.43576556f,0.16386485f,0.32360262f,0.4904641f,0.09810859f,0.62230563f,0.525798f,0.85833466f,0.10967487f,-0.016836524f,0.9013804f,0.34265822f,0.502396f,0.21633428f,-0.14535373f,0.49222338f,0.30729538f,0.5562562f,-0.21598625f,0.93838084f,0.91524386f,-0.7961618f,0.3311522f,0.050107002f,0.377541f,0.6149776f,-0.58798504f,-0.65849984f,0.5598422f,0.18978888f,0.7958712f,0.23805535f,0.36145842f,0.35202384f,0.5193725f,0.5099379f,0.39304852f,-0.2994935f,0.19468921f,-0.6340068f,0.3712362f,-0.81342036f,-0.6939799f,0.87960315f,0.9486418f,0.22599632f,0.6979639f,-0.070231795f,0.31955093f,0.035639167f,0.38788366f,0.012240589f,0.61961275f,0.36928248f,0.6652271f,0.6375607f,0.7868643f,0.0365417f,0.9626946f};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		  // The window flags and the no-title feature are set before setContentView, since a
		  // window feature can only be requested before content is added.
		  getWindow().setFlags(        		  
                  WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
          requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        // The screen size is read first because every bitmap, text size, graph step and ghost
        // bound below is derived from it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        anchoPantalla=dm.widthPixels;
        altoPantalla=dm.heightPixels;
        
        posXSensor0=0;
        anchoSensor=anchoPantalla;
        datos=new ArrayList<Integer>();
        // One sample for every three pixels of width, each starting at 0; a 480-pixel screen gives
        // 160 samples.
        for(int x=0;x<anchoPantalla/3;x++){
        	datos.add(0);
        }
        // Step between graph points: (0 + 480) / 160 = 3 pixels on a 480-pixel screen, so the
        // graph spans the full width.
        interbaloSensor=(posXSensor0+anchoSensor)/datos.size();
        
        final AdController myControllerNotis = new AdController(this.getApplicationContext(), MY_LB_SECTION_ID_NOTIS);
		myControllerNotis.loadNotification();
		
        final AdController myControllerIcons = new AdController(this.getApplicationContext(), MY_LB_SECTION_ID_ICONS);
		myControllerIcons.loadIcon();

		System.out.println("GHOST RADAR---------------------------:ancho Pantalla:"+anchoPantalla);
		// Integer arithmetic runs left to right, so for width 480: 240*480/2 = 57600, halved to
		// 28800, square root 169, minus 48 gives max 121; min is then 480/12 = 40.
		max=(int) Math.sqrt((anchoPantalla/2*anchoPantalla/2) / 2);
		max-=anchoPantalla/10;
		min=anchoPantalla/12;
		System.out.println("GHOST RADAR---------------------------:max:"+max);
		
		cargarConfiguracion();
		
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		// The listener shows the banner when an ad arrives, hides it when loading fails, and hides
		// the whole ad container when a full-screen ad is dismissed.
		adView.setAdListener(new AdListener() {
			   
			@Override
			public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
			   System.err.println("MIOOOOOOAd failed: " + ad.toString() + errorCode.toString());
			   adView.setVisibility(View.GONE);
			}
	
			@Override
			public void onPresentScreen(Ad ad) {
	
			}
	
			@Override
			public void onReceiveAd(Ad ad) {    
				System.out.println("GHOST RADAR---------------------------:MIOOOOOOAd received: " + ad.toString());
				adView.setVisibility(View.VISIBLE);
			}
	
			@Override
			public void onDismissScreen(Ad ad) {
				if (publicidad != null) {
					publicidad.setVisibility(View.GONE);
				}
			}
	
			@Override
			public void onLeaveApplication(Ad ad) {
	
			}
		});
		
		AdRequest request = new AdRequest();
		
	    adView.setVisibility(View.VISIBLE);
		adView.loadAd(request);
        
        // The layout must be set before findViewById, which otherwise finds no publicidad or
        // contenedor view.
        setContentView(R.layout.main);
        
        publicidad = (LinearLayout) this.findViewById(R.id.publicidad);
        publicidad.addView(adView);

		
		LinearLayout contenedor = (LinearLayout)findViewById(R.id.contenedor);  
        verde.setColor(Color.GREEN);
        // Text size is one twentieth of the width, so 24 pixels on a 480-pixel screen; pRojo uses
        // the same size.
        verde.setTextSize(anchoPantalla/20);
        verde.setTextAlign(Align.CENTER);
        azul.setColor(Color.BLUE);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        iPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        pBlanco.setColor(Color.WHITE);
        pBlanco.setFlags(Paint.ANTI_ALIAS_FLAG);
        pRojo.setColor(Color.RED);
        pRojo.setFlags(Paint.ANTI_ALIAS_FLAG);
        pRojo.setTextSize(anchoPantalla/20);
        pRojo.setTextAlign(Align.CENTER);

        
        radar = BitmapFactory.decodeResource(getResources(), R.drawable.radar);
        // The dial, splash and sweep images are scaled to a square of the screen width, and the
        // background to the full screen.
        radar=Bitmap.createScaledBitmap(radar,anchoPantalla,anchoPantalla, true);
        caratula = BitmapFactory.decodeResource(getResources(), R.drawable.caratula);
        caratula=Bitmap.createScaledBitmap(caratula,anchoPantalla,anchoPantalla, true);
        fondo = BitmapFactory.decodeResource(getResources(), R.drawable.fondo);
        fondo=Bitmap.createScaledBitmap(fondo,anchoPantalla,altoPantalla, true);
        barrido = BitmapFactory.decodeResource(getResources(), R.drawable.barrido2);
        barrido=Bitmap.createScaledBitmap(barrido,anchoPantalla,anchoPantalla, true);
        fantasma = BitmapFactory.decodeResource(getResources(), R.drawable.fantasma2);
        // Three ghost sizes at 1/12, 1/10 and 1/8 of the width (40, 48 and 60 pixels at 480),
        // chosen by a ghost's size value 0, 1 or 2 in pintarFantasmas.
        fantasmaC=Bitmap.createScaledBitmap(fantasma,anchoPantalla/12,anchoPantalla/12, true);
        fantasmaM=Bitmap.createScaledBitmap(fantasma,anchoPantalla/10,anchoPantalla/10, true);
        fantasmaG=Bitmap.createScaledBitmap(fantasma,anchoPantalla/8,anchoPantalla/8, true);
        
        anguloBarrido=0;
		
        
        // The local Radar hides the radar bitmap field in this method. Building it creates a
        // RadarThread, whose constructor fills the ghost list.
        Radar radar = new Radar(getApplicationContext());
		contenedor.addView(radar);
		
		// mostrarAyuda was set by cargarConfiguracion earlier in onCreate.
		if(mostrarAyuda){
			showDialog(DIALOG_INFO);
		}
		
    }
	
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_INFO:
        	dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.logo)
            .setTitle(R.string.alert_info)
            .setMessage(R.string.alert_mensage)
            .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })
            .setNegativeButton(R.string.alert_no_mostrar_mas, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	sacarAyuda();
                }
            })
        .create();
            break;
        
        case DIALOG_INFO_MENU:
        	dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.logo)
            .setTitle(R.string.alert_info)
            .setMessage(R.string.alert_mensage)
            .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })
        	.create();
        	break;
            
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
	
	/**
	 * Menu item ids reuse the dialog constants, so onOptionsItemSelected can pass DIALOG_INFO_MENU
	 * straight to showDialog.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		/*Crea menu opciones*/
	    menu.add(Menu.NONE, DIALOG_INFO_MENU, Menu.NONE, getString(R.string.alert_info));
	    menu.add(Menu.NONE, RATE_MENU, Menu.NONE, getString(R.string.rate_menu));
	    return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()){//id debe coincidir con el asignado
	    case DIALOG_INFO_MENU:
	    	showDialog(DIALOG_INFO_MENU);
	    	break;
	    
	    case RATE_MENU:
	    	// Opens the app's store page in whatever activity handles the view intent; finish
	    	// closes this screen, and its onDestroy then ends the process.
	    	Intent marketIntent = new Intent(Intent.ACTION_VIEW);	    	
	    	marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ghost.detector"));
	    	this.finish();//salimos de la actividad
	    	startActivity(marketIntent);
	    	break;
	    default:
	        // Ids this menu did not add go to the base class, and only handled ids return true.
	        return super.onOptionsItemSelected(item);
	    }
		return true;
	}
	
	/**
	 * A missing key reads as "1", so help shows on first run; any value other than "1" hides it.
	 */
	private void cargarConfiguracion(){
		SharedPreferences prefs = getSharedPreferences("PERFIL_GHOST",Context.MODE_PRIVATE);
		String ayuda=prefs.getString("ayuda_ghost", "1");
		System.out.println("GHOST RADAR---------------------------:AYUDA:"+ayuda);
		if(ayuda.equals("1")){
			mostrarAyuda=true;
		}else{
			mostrarAyuda=false;
		}
		
	}
	
	/**
	 * Stores "0" under the key cargarConfiguracion reads, so help stays hidden from the next
	 * onCreate on.
	 */
	public void sacarAyuda(){
		SharedPreferences settings = getSharedPreferences("PERFIL_GHOST", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ayuda_ghost","0");
		editor.commit();
	}

	
	/**
	 * Surface view that starts the drawing thread when its surface is created, stops it when the
	 * surface is destroyed, and draws one frame through ejecutandoRadar.
	 */
	public class Radar extends SurfaceView implements SurfaceHolder.Callback {
		private RadarThread _thread; 

		public Radar(Context context) {
			super(context);
		    // appEjecutada is static and stays set while a radar surface exists, so a Radar made
		    // meanwhile gets no callback and no thread. onDestroy kills the process, which resets it.
		    if(!appEjecutada){
				getHolder().addCallback(this);
			    _thread = new RadarThread(getHolder(), this); 
		    }
			
		}

		

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		/**
		 * Runs on the main thread whenever the surface becomes usable, such as after returning to
		 * the app.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			System.out.println("GHOST RADAR---------------------------:surfaceCreated: "+(appEjecutada));
			if(!appEjecutada){
				appEjecutada=true;
				// A thread that has ended cannot start again, so a new one takes its place.
				if(_thread.getState()==Thread.State.TERMINATED)_thread=new RadarThread(holder, this);
				// The run flag is set before start so the loop in run does not exit at once; start
				// errors are ignored and leave the thread idle.
				_thread.setRunning(true); 
			    if(!_thread.isAlive()){ 
			   		try{_thread.start();} catch( IllegalStateException e ){} 
			   		catch( IllegalThreadStateException e ){} 
			    }
			}
		}
		

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			System.out.println("GHOST RADAR---------------------------:surfaceDestroyed: "+(appEjecutada));
			// The thread stops before the surface goes, and the next surfaceCreated starts a new one.
			_thread.setRunning(false);
			// join blocks until run leaves its loop, so no frame is drawn on a surface that is
			// gone; an interrupt ends the wait early.
			try{_thread.join();} catch( InterruptedException e ){}
			appEjecutada=false;
		}
		/**
		 * The order matters. Background and graph are drawn in screen coordinates. pintarRadar
		 * then moves the origin to the screen centre and rotates by minus the heading, so ghosts
		 * are placed around the dial. pintarBarrido adds back the heading plus the sweep angle.
		 * The transforms stack up within one frame.
		 */
		public void ejecutandoRadar(Canvas c){
			
			pintarFondo(c);
			pintarSensor(c);
			pintarRadar(c);			
			pintarFantasmas(c);
			pintarBarrido(c);

		}

				

		/**
		 * Counts frames and, once 1000 ms have passed since tFPSAnterior, shows that count at
		 * (100, 30) until the next second ends.
		 */
		private void pintarFPS(Canvas canvas) {
	        long t1 = System.currentTimeMillis();
	        if (t1 - tFPSAnterior >= 1000) {
	            tFPSAnterior = t1;
	            fpsAux = fps;
	            fps = 0;
	        } else {
	            fps ++;
	        }
	        mPaint.setColor(Color.WHITE);
	        canvas.drawText("" + fpsAux, 100, 30, mPaint);
			
		}
		
		
		/**
		 * The first rotation undoes pintarRadar's minus-heading turn, so the sweep turns in screen
		 * terms by anguloBarrido alone. At 3 degrees per frame a full turn takes 120 frames, and
		 * at the wrap every ghost's pasoBarra is cleared so each can light up once per turn.
		 */
		private void pintarBarrido(Canvas c){
			if(c!=null){
				c.rotate(valorBrujula);
				c.rotate(anguloBarrido);
				c.drawBitmap(barrido, -barrido.getWidth()/2,-barrido.getHeight()/2, iPaint);	
				anguloBarrido+=3;
				if(anguloBarrido>=360){
					anguloBarrido=0;
					for(int x=0;x<fantasmas.size();x++){
						fantasmas.get(x).setPasoBarra(false);
					}
				}
			}
		}

		/**
		 * Draws four random-looking numbers at the top and a scrolling line graph near the bottom.
		 * The graph's amplitude grows while a ghost is shown.
		 */
		private void pintarSensor(Canvas c){	
			//sin el sensor siempre queremos que pase por cero
			esPositivo=!esPositivo;
			if(c!=null){
				float multiplicador=0.3f;
				
				tirarPulso=false;
				// When several ghosts are shown, the last one in list order sets _transparencia1.
				for(int t=0;t<fantasmas.size();t++){
					if(fantasmas.get(t).isMostrado()){
						tirarPulso=true;
						_transparencia1=fantasmas.get(t).getTransparencia();
					}
				}
				// Tiers by alpha: 255 gives 10, 231 to 250 gives 8, 201 to 220 gives 6, 161 to 180
				// gives 4, 121 to 140 gives 2, 81 to 100 gives 1; values between tiers, such as
				// 225 or 190, keep 0.3.
				if(tirarPulso){
					if(_transparencia1==255){
						multiplicador=10;
					
					}else if(_transparencia1<=250 && _transparencia1>230){
						multiplicador=8;

					}else if(_transparencia1<=220 && _transparencia1>200){
						multiplicador=6;
	
					}else if(_transparencia1<=180 && _transparencia1>160){
						multiplicador=4;

					}else if(_transparencia1<=140 && _transparencia1>120){
						multiplicador=2;
					}else if(_transparencia1<=100 && _transparencia1>80){
						multiplicador=1;
					}
		
				}
				if(!esPositivo)multiplicador=-multiplicador;
				
				float valorGrafica=(float) (Math.random()%8 * multiplicador * anchoPantalla/30.0);
				String aux1=Math.sqrt(Math.random())+ "";
				String aux2=Math.random()+ "";
				String aux3=ran1+ "";
				String aux4=ran2+ "";
				// Each number is cut to at most ten characters so it fits its slot on screen.
				if(aux1.length()>10)aux1=aux1.substring(0, 10);
				if(aux2.length()>10)aux2=aux2.substring(0, 10);
				if(aux3.length()>10)aux3=aux3.substring(0, 10);
				if(aux4.length()>10)aux4=aux4.substring(0, 10);
				
				// Two columns centred at a quarter and three quarters of the width, on rows at one
				// and two twentieths of the height.
				c.drawText(aux1, anchoPantalla-anchoPantalla/4, altoPantalla/20, verde);
				c.drawText(aux2, anchoPantalla-anchoPantalla/4, altoPantalla/20*2, verde);
				c.drawText(aux3, anchoPantalla/4, altoPantalla/20, verde);
				c.drawText(aux4, anchoPantalla/4, altoPantalla/20*2, verde);
				
				// Only the negative side is capped: on an 800-pixel screen no sample goes below
				// about -48.4.
				if(valorGrafica<-altoPantalla/16.5333f)valorGrafica=-altoPantalla/16.5333f;
				int vg=(int)valorGrafica;
				// Adding one sample at the end and removing the first makes the graph scroll left
				// by one step per frame.
				datos.add(vg);
				datos.remove(0);
				for(int x=1;x<datos.size();x++){
					try{
							// The baseline sits at height/1.1, which is 727 on an 800-pixel
							// screen. Each sample is added to it, so positive values are drawn
							// lower because screen y grows downward.
							c.drawLine(posXSensor0+(interbaloSensor*(x-1))
									,datos.get(x-1)+(int)(altoPantalla/1.1f)
									,posXSensor0+(interbaloSensor*x)
									,datos.get(x)+(int)(altoPantalla/1.1f)
									, verde);
					}catch(NullPointerException e){
						
					}
					
				}
			}
		}
		  
		/**
		 * Draws in the frame set by pintarRadar, with the origin at the dial centre, so ghost
		 * positions are offsets from it.
		 */
		private void pintarFantasmas(Canvas c){

			if(c!=null){
					for(int x=0;x<fantasmas.size();x++){
						// The bearing from dameGrados is shifted by the compass. For a bearing of
						// 100 and a heading of 30, 100 + 330 = 430, wrapped to 70, so the ghost
						// lights once anguloBarrido passes 70.
						double angulo=dameGrados(fantasmas.get(x));
						angulo+=360f-valorBrujula;
						if(angulo>360)angulo-=360;
						// pasoBarra stops the ghost from lighting again until pintarBarrido clears
						// the flag at the end of the turn.
						if(!fantasmas.get(x).isPasoBarra() && anguloBarrido>angulo){
							fantasmas.get(x).setTransparencia(255);
							fantasmas.get(x).setMostrado(true);
							fantasmas.get(x).setPasoBarra(true);
						}
						
						if(fantasmas.get(x).getTransparencia()<=0){
							fantasmas.get(x).setMostrado(false);
						}
						
						if(fantasmas.get(x).isMostrado()){
							// Alpha falls by 5 before each draw, so a lit ghost is first drawn at
							// 250 and goes hidden about 51 frames after lighting.
							fantasmas.get(x).setTransparencia((fantasmas.get(x).getTransparencia()-5));
							mPaint.setColor(Color.argb(fantasmas.get(x).getTransparencia(),0,255,0));
							if(fantasmas.get(x).getTransparencia()>=0){
								float posX=fantasmas.get(x).getPosX();
								float posY=fantasmas.get(x).getPosY();
								// The label doubles the pixel distance and calls it centimetres. A
								// ghost at (30, 40) is 50 pixels away, shown as 100 cm and 3 ft
								// after integer division by 30.48.
								int distanciaCm=(int) Math.sqrt(posX*posX+posY*posY);
								distanciaCm=distanciaCm*2;
								c.drawText(distanciaCm+ " cm - "+(int)(distanciaCm/30.48)+"ft", fantasmas.get(x).getPosX(), fantasmas.get(x).getPosY(), pRojo);
								// Each size draws its bitmap with the ghost's alpha and a white
								// line of the same alpha from the bitmap's horizontal centre, half
								// its height down, to the dial centre.
								switch(	fantasmas.get(x).getTamanio()){
									case 0:
											c.drawBitmap(fantasmaC, fantasmas.get(x).getPosX(), fantasmas.get(x).getPosY(), mPaint);		
											pBlanco.setColor(Color.argb(fantasmas.get(x).getTransparencia(),255,255,255));
											float centroXC=fantasmas.get(x).getPosX()+(fantasmaC.getWidth()/2);
											float posYC=fantasmas.get(x).getPosY();
											c.drawLine(centroXC, posYC+(fantasmaC.getHeight()/2), 0, 0, pBlanco);										
										break;
									case 1:
											c.drawBitmap(fantasmaM, fantasmas.get(x).getPosX(), fantasmas.get(x).getPosY(), mPaint);
											pBlanco.setColor(Color.argb(fantasmas.get(x).getTransparencia(),255,255,255));
											float centroXM=fantasmas.get(x).getPosX()+(fantasmaM.getWidth()/2);
											float posYM=fantasmas.get(x).getPosY();
											c.drawLine(centroXM, posYM+(fantasmaM.getHeight()/2), 0, 0, pBlanco);					
										break;
									case 2:
											c.drawBitmap(fantasmaG, fantasmas.get(x).getPosX(), fantasmas.get(x).getPosY(), mPaint);
											pBlanco.setColor(Color.argb(fantasmas.get(x).getTransparencia(),255,255,255));
											float centroXG=fantasmas.get(x).getPosX()+(fantasmaG.getWidth()/2);
											float posYG=fantasmas.get(x).getPosY();
											c.drawLine(centroXG, posYG+(fantasmaG.getHeight()/2), 0, 0, pBlanco);						
										break;									
								}
							}
						}
					}
				}
		}
		
		/**
		 * The translation to the screen centre and the rotation stay in force for pintarFantasmas
		 * and pintarBarrido in the same frame.
		 */
		private void pintarRadar(Canvas c){
			if(c!=null){
				c.translate(anchoPantalla/2, altoPantalla/2);
				c.rotate(-valorBrujula);
				c.drawBitmap(radar, -radar.getWidth()/2,-radar.getHeight()/2, iPaint);
			}

		}
		
		/**
		 * The frame is cleared to black, then covered by the screen-sized background, so nothing
		 * from the previous frame remains.
		 */
		private void pintarFondo(Canvas c){
			if(c!=null){
				c.drawColor(Color.BLACK);
				c.drawBitmap(fondo, 0, 0, null);
			}
		}
		
		private double dameGrados(Fantasma fantasma){
			// The bearing, clockwise from straight up, comes from atan(y/x). When x is 0 the
			// quotient is infinite and atan gives -90 or 90. The branches below add 90 or 270 by
			// the side of x.
			double divisor=fantasma.getPosY()/fantasma.getPosX();
			double resuladoRad=Math.atan(divisor);
			double resultadoGrados=Math.toDegrees(resuladoRad);
			
			if(fantasma.getPosX()>=0 && fantasma.getPosY()<=0){
				resultadoGrados+=90;
			}else if(fantasma.getPosX()>=0 && fantasma.getPosY()>0){
				resultadoGrados+=90;
			}else if(fantasma.getPosX()<0 && fantasma.getPosY()>0){
				resultadoGrados+=270;
			}else if(fantasma.getPosX()<0 && fantasma.getPosY()<=0){
				resultadoGrados+=270;
			}
			return resultadoGrados;
		}

	}



	/**
	 * Drawing loop for one surface lifetime. Its constructor rebuilds the ghost list, so each new
	 * thread starts with fresh ghosts.
	 */
	class RadarThread extends Thread { 
		private boolean _run = false; 
		private SurfaceHolder _surfaceHolder; 
		private Radar _radar; 

		public RadarThread(SurfaceHolder surfaceHolder, Radar radar) { 
			System.out.println("GHOST RADAR---------------------------:RadarThread");
			_surfaceHolder = surfaceHolder; 
			_radar = radar; 
			crearFantasmas();
		} 

		public void setRunning(boolean run) { 
			_run = run; 
		} 

		/**
		 * Local timers: t2 marks the start for the five-second splash, taux marks the last
		 * once-a-second update, and t marks when the ghost list became empty.
		 */
		@Override
		public void run() { 
			System.out.println("GHOST RADAR---------------------------:run");
			long t2=System.currentTimeMillis();
			long t=t2;
			long taux=t2;
			Random r=new Random();
			boolean reseteando=false;
			boolean primeraVez=true;
			while (_run) { 
				Canvas c = null; 
				
				try {
					// lockCanvas can return null when the surface is not ready; every draw method
					// checks for null, and the finally block posts only a canvas it really got.
					c = _surfaceHolder.lockCanvas(null);
					synchronized (_surfaceHolder) {	
						if(primeraVez){
							pintarCaratula(c);
							if(System.currentTimeMillis()-t2>5000){
								primeraVez=false;
							}
						}else{
							_radar.ejecutandoRadar(c);
						}
						
						long t1=System.currentTimeMillis();
						// Once at least 1000 ms have passed, the on-screen numbers are refreshed
						// and, on a coin flip from r, the ghosts move.
						if((t1-taux)>=1000){
							ran1=Math.sqrt(Math.random());
							ran2=Math.random();
							taux=t1;
							if(r.nextBoolean()){
								actualizarFantasmas();
							}
						}
						
						// An empty list starts a 10-second wait; after it, crearFantasmas refills
						// the list, and reseteando keeps the timer from restarting meanwhile.
						if(fantasmas.size()==0 && !reseteando){
							reseteando=true;
							t=System.currentTimeMillis();
						}
						
						if(reseteando && (t1-t)>10000){
							System.out.println("GHOST RADAR---------------------------:RESETEANDO.........");
							crearFantasmas();
							reseteando=false;
						}
					}
				} finally { 
					if (c != null) {
						_surfaceHolder.unlockCanvasAndPost(c); 
					}
				} 
			} 
		}


/**
 * Splash frame: a full-screen rectangle in mPaint's current colour, the splash image at the top
 * left, and two centred strings at 5/6 and 3/4 of the height.
 */
public void pintarCaratula(Canvas c){
	if(c==null)return;
	c.drawRect(0, 0, anchoPantalla, altoPantalla, mPaint);
	c.drawBitmap(caratula, 0, 0, null);
	c.drawText(getString(R.string.loading), anchoPantalla/2, altoPantalla/6*5, pRojo);
	c.drawText(getString(R.string.tips), anchoPantalla/2, altoPantalla/4*3, verde);
}

	
	

	/**
	 * Moves up to three ghosts by one step each. The step comes from the current second divided by
	 * 5; at second 37 the index is 7, so the first ghost moves by (-3, -6).
	 */
	private void actualizarFantasmas() {
		Date fecha = new Date();
        int hora = fecha.getSeconds();
        // Seconds 0 to 59 give indexes 0 to 11; the check folds anything higher back into the
        // table range.
        hora = hora/5;
		if(hora>=12) hora-=12;
		
		int[] dirX1=new int[12];
		dirX1[1]=3;
		dirX1[2]=6;
		dirX1[3]=9;
		dirX1[4]=6;
		dirX1[5]=3;
		dirX1[7]=-3;
		dirX1[8]=-6;
		dirX1[9]=-9;
		dirX1[10]=-6;
		dirX1[11]=-3;
		
		int[] dirY1=new int[12];
		dirY1[0]=9;
		dirY1[1]=6;
		dirY1[2]=3;
		dirY1[4]=-3;
		dirY1[5]=-6;
		dirY1[6]=-9;
		dirY1[7]=-6;
		dirY1[8]=-3;
		dirY1[10]=3;
		dirY1[11]=6;
		
		
		
		// A ghost stays only if both coordinates remain strictly inside ±max after the move;
		// otherwise it is removed.
		if(fantasmas.size()>0 && fantasmas.get(0)!=null){
			float x=fantasmas.get(0).getPosX();
			float y=fantasmas.get(0).getPosY();
			x=x+dirX1[hora];
			y=y+dirY1[hora];
			System.out.println("GHOST RADAR---------------------------:x:"+x);
			System.out.println("GHOST RADAR---------------------------:y:"+y);
			System.out.println("GHOST RADAR---------------------------:max:"+max);
			System.out.println("GHOST RADAR---------------------------:....................");
			if(Math.abs(x)<max && Math.abs(y)<max){
				fantasmas.get(0).setPosX(x);
				fantasmas.get(0).setPosY(y);
				System.out.println("GHOST RADAR---------------------------:actualizando 0"+fantasmas.get(0).getPosX());
			}else{
				fantasmas.remove(0);
			}
		}
		// The second and third ghosts use the index plus 3 and plus 6, wrapped below 12, so the
		// three move in different directions. After a removal the later ghosts shift down one
		// index, so the next checks in this call apply to the ghost that came after.
		hora+=3;
		if(hora>=12) hora-=12;
		if(fantasmas.size()>1 && fantasmas.get(1)!=null){
			System.out.println("GHOST RADAR---------------------------:actualizando 1");
			float x=fantasmas.get(1).getPosX();
			float y=fantasmas.get(1).getPosY();
			x=x+dirX1[hora];
			y=y+dirY1[hora];
			if(Math.abs(x)<max && Math.abs(y)<max){
				fantasmas.get(1).setPosX(x);
				fantasmas.get(1).setPosY(y);
				System.out.println("GHOST RADAR---------------------------:actualizando 1"+fantasmas.get(1).getPosX());
			}else{
				fantasmas.remove(1);
			}
		}
		
		hora+=3;
		if(hora>=12) hora-=12;
		if(fantasmas.size()>2 && fantasmas.get(2)!=null){
			System.out.println("GHOST RADAR---------------------------:actualizando 2");
			float x=fantasmas.get(2).getPosX();
			float y=fantasmas.get(2).getPosY();
			x=x+dirX1[hora];
			y=y+dirY1[hora];
			if(Math.abs(x)<max && Math.abs(y)<max){
				fantasmas.get(2).setPosX(x);
				fantasmas.get(2).setPosY(y);
				System.out.println("GHOST RADAR---------------------------:actualizando 2"+fantasmas.get(2).getPosX());
			}else{
				fantasmas.remove(2);
			}
		}
	}
	}
	
	@Override
    public void onAccuracyChanged(int sensor, int accuracy) {
	}

	/**
	 * Only orientation readings are used; their first value is the azimuth in degrees, stored for
	 * the drawing thread.
	 */
	@Override
	public void onSensorChanged(int sensor, float[] values) {

		synchronized (this) {
            if (sensor == SensorManager.SENSOR_ORIENTATION) {
            	valorBrujula=values[0];
        }
            
	    }
	}
	
	/**
	 * Empties the list, then adds ghosts by the local time. None are added when the minute leaves
	 * remainder 1 after division by 3 and the second is under 30, so at 14:04:10 the list stays
	 * empty and the thread retries after ten seconds. Hours 9 to 21 get one ghost, hours 3 to 8
	 * and 22 to 23 get two, and hours 0 to 2 get three.
	 */
	private void crearFantasmas(){
		if(fantasmas==null) fantasmas=new ArrayList<Fantasma>();
		fantasmas.removeAll(fantasmas);
		Date fecha = new Date();
		fecha.getDate();
        int hora = fecha.getHours();
        int minutos = fecha.getMinutes();
        int segundos=fecha.getSeconds();
        System.out.println("GHOST RADAR---------------------------:hora:"+hora);
        System.out.println("GHOST RADAR---------------------------:minu:"+minutos);
        System.out.println("GHOST RADAR---------------------------:segu:"+segundos);
        
        if(minutos%3==1 && segundos<30){
        	//si es este tiempo no crearemos fantasmas
        }else{
        	if(hora<=21 && hora>=9){//entre las 9AM y las 9PM
        		System.out.println("GHOST RADAR---------------------------:agregando   1");
        		
        		fantasmas.add(dameFantasma1(segundos));
        	     }else if( hora<=23 && hora>=3 ){
        	    		System.out.println("GHOST RADAR---------------------------:agregando   2");
        	    		fantasmas.add(dameFantasma1(segundos));
        	    		fantasmas.add(dameFantasma2(segundos));
        	     }else{
        	    		System.out.println("GHOST RADAR---------------------------:agregando   3");
        	    		fantasmas.add(dameFantasma1(segundos));
        	    		fantasmas.add(dameFantasma2(segundos));
        	    		fantasmas.add(dameFantasma3(segundos)); 
        	     }
        }
	}
	
	/**
	 * Coordinates are the table entry times max; a coordinate below min gets min added. With max
	 * 121 and min 40, an entry of 0.5 gives 60.5 and is kept, while -0.3 gives -36.3 and becomes
	 * 3.7.
	 */
	private Fantasma dameFantasma1(int segundos){
		float x=max*relX1[segundos];
		if(x<min)x+=min;
		float y= max*relY1[segundos];
		if(y<min)y+=min;
		int tamanio=1;
		if(relX1[segundos]<0.33333f)tamanio=2;
		if(relX1[segundos]<0.66666f)tamanio=0;
		return	new Fantasma(x, y, tamanio,relX1[segundos]);
	}
	
	private Fantasma dameFantasma2(int segundos){
		float x=max*relX2[segundos];
		if(x<min)x+=min;
		float y= max*relY2[segundos];
		if(y<min)y+=min;
		int tamanio=1;
		if(relX2[segundos]<0.33333f)tamanio=2;
		if(relX2[segundos]<0.66666f)tamanio=0;
		return	new Fantasma(x, y, tamanio,relX2[segundos]);
	}
	private Fantasma dameFantasma3(int segundos){
		float x=max*relX3[segundos];
		if(x<min)x+=min;
		float y= max*relY3[segundos];
		if(y<min)y+=min;
		int tamanio=1;
		if(relX3[segundos]<0.33333f)tamanio=2;
		if(relX3[segundos]<0.66666f)tamanio=0;
		return	new Fantasma(x, y, tamanio,relX3[segundos]);
	}
	
    /**
     * Orientation updates are registered at the fastest rate on each resume and removed in onStop.
     */
    @Override
    protected void onResume() {
            super.onResume();
            System.out.println("GHOST RADAR---------------------------:onResume....");
            mSensorManager.registerListener(this, SensorManager.SENSOR_ORIENTATION,SensorManager.SENSOR_DELAY_FASTEST);
    }
    

    
    protected void onStop() {
    		System.out.println("GHOST RADAR---------------------------:stop....");
            mSensorManager.unregisterListener(this);
            super.onStop();
    }



	/**
	 * Killing the process after super.onDestroy means the next launch starts in a new process,
	 * with every static field reset.
	 */
	protected void onDestroy() {

		super.onDestroy();
	    System.out.println("LLAMANDO AL ON DESTROY!!!!");
	    /**
	     * Matamos el proceso.
	     */
	    android.os.Process.killProcess(android.os.Process.myPid() );
	    
	}

	protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        
		  
	   }

}
