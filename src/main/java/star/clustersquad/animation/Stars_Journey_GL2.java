/*
 * Renders a looping flight through 31 star clusters drawn as OpenGL ES 2.0 point sprites,
 * optionally inside one or two textured, slowly spinning spheres. initialize builds direct vertex
 * buffers for six point shapes and for the spheres, and randomizes each cluster's shape, colors,
 * tilt and x/y offset. surfaceCreated links a point-sprite program and a textured-mesh program,
 * looks up their handles and loads textures into numbered slots. Each drawGL frame draws the
 * spheres, moves the camera along -z and wraps it back to start, then draws the clusters, fading
 * each by its distance ahead of the camera. initialize must run before the first frame, and
 * surfaceCreated and surfaceChanged before drawGL, because the frame reads the buffers, handles,
 * surface size and alphaNormalizer they set.
 */
package star.clustersquad.animation;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Objects;
import java.util.Random;

import star.clustersquad.R;
import star.clustersquad.contexts.GLActivity;
import star.clustersquad.contexts.MainMenuActivity;
import star.clustersquad.graphics.ShapeCreater3ds;
import star.clustersquad.graphics.SphereSmooth;
import star.clustersquad.musicvisualization.ColorVisualizerCosmos;
import star.clustersquad.musicvisualization.FFTData;
import star.clustersquad.musicvisualization.VisualizerHandler;
import star.clustersquad.utilities.RandomLibrary;
import star.clustersquad.utilities.TheLibrary;

/**
 * Flies the camera through a field of star clusters drawn as point sprites,
 * with optional textured sphere backgrounds.
 */
public class Stars_Journey_GL2 extends GL2VisualAlien
{
  // ====================================================================================================================================
  private final Context              context;
  
  /**
   * Camera z step per frame, in world units, when no music is visualized. It is static, so changes
   * made by increaseSpeed and decreaseSpeed carry over to later instances of this class.
   */
  private static float               frameIncr        =                              3500.0f;
  /**
   * Camera z step per frame while music drives the colors; scaled by the same speed methods as
   * frameIncr.
   */
  private static float               musicFrameIncr   =                              3500.0f;
  private static final int           ttransparensAdjuster                          =   15;
  private final ShapeCreater3ds      sc;                                                     //Provides the vertices (X, Y, Z coordinates) of every shape
  private final Random               rand;
  /**
   * Z spacing between consecutive clusters, set in initialize from the distance setting; cluster k
   * sits at z = -k × clusterDistance.
   */
  private int                        clusterDistance                               =    0;

  /**
   * Per-cluster gradient selector read by coloredHalos when the color setting is -1.
   */
  private int[]                      colorModeAll;

  /**
   * Per-cluster x and y offsets from the flight axis; the camera stays at x = y = 0, so these
   * decide how far off-center each cluster passes.
   */
  private int[]                      xPositions;
  private int[]                      yPositions;
  /**
   * Number of clusters along the path and the length of every per-cluster array; initShapes pairs
   * indices 0–5 with 25–30, so a new count has to keep that pairing consistent.
   */
  private final int                  numberShapes                                  =  31;
  /**
   * Per-cluster tilt selector for drawEachCluster; values without a case leave the cluster
   * untilted.
   */
  private int[]                      rotForEachCluster;
  /**
   * Per-cluster choice of which of the three blink alphas drawSirius gives the center sprite.
   */
  private int[]                      speedDir;
  /**
   * Per-cluster center texture selector, read by drawSirius only when the shift setting is 0.
   */
  private int[]                      siriusColor;
  /**
   * Per-cluster core texture selector, read by chooseCore only when the core setting is 0.
   */
  private int[]                      colorCore;
  /**
   * Per-cluster color argument handed to colorVisualizer when the music color setting is 60.
   */
  private int[]                      musicColor;
  /**
   * Per-cluster shape number; chooseBuffer and getShapeLength both map it to the same vertex data
   * when the shape setting is 0.
   */
  private int[]                      shapeForEachCluster;
  /**
   * Camera z limit; once cz drops below it, drawGL puts the camera back at start. It is the z of
   * cluster 25, where the paired clusters begin.
   */
  private int                        end                                           =    0;
  private int                        start                                         =    0;
  /**
   * Camera position; cx and cy stay 0 and only cz changes from frame to frame.
   */
  private float                      cx, cy, cz;
  /**
   * Alpha of the first point pass in drawStars, recomputed for every cluster by setAlphas2.
   */
  private float                      alphaCore                                     = 1.0f;
  /**
   * Alpha used by coloredHalos and the halo pass, recomputed for every cluster by setAlphas2.
   */
  private float                      alphaHalo;
  /**
   * Center-sprite alphas for the three blink cycles, recomputed per cluster in setAlphas2 from
   * blink, blink2 and blink3 and capped at 1.
   */
  private float                      alphaOrigo1,alphaOrigo2,alphaOrigo3;
  /**
   * Direct, native-order buffers so glVertexAttribPointer can read them; each holds x, y, z
   * triples, hence the 12-byte stride in drawEachCluster.
   */
  private FloatBuffer                vertexBufferspiralWithFewArms;                        // buffers holding the vertices
  private FloatBuffer                vertexBufferspiralWithManyArms;
  private FloatBuffer                vertexBufferCluster2;
  private FloatBuffer                vertexBufferHourglass;
  private FloatBuffer                vertexBufferCluster1;
  private FloatBuffer                vertexBufferRf;
  /**
   * Per-vertex RGBA for the sphere backgrounds, filled in initialize.
   */
  private FloatBuffer                colorBuffer;
  /**
   * Kept as arrays so getShapeLength can count vertices as length / 3.
   */
  private float[]                    positionsspiralWithFewArms;                          //positions of the shapes as float arrays
  private float[]                    positionsspiralWithManyArms;
  private float[]                    positionsCluster2;
  private float[]                    positionsHourglass;
  private float[]                    positionsCluster1;
  private float[]                    positionsrf;
  /**
   * Level and direction of the first blink cycle; drawSirius moves blink between about 0.3 and 1.
   * The pairs for blink2 and blink3 work the same way with other step sizes.
   */
  private float                      blink                                         =  0.0f;
  private boolean                    alphaUp                                       = true;
  private float                      blink2                                        =  0.0f;
  private boolean                    alphaUp2                                      = true;
  private float                      blink3                                        =  0.0f;
  private boolean                    alphaUp3                                      = true;
  /**
   * Y-axis spin angles in degrees for the two sphere layers; drawGL adds 0.011 to one and
   * subtracts 0.014 from the other each frame, so the layers turn in opposite directions.
   */
  private float                      mangle;
  private float                      mangle2;
  /**
   * Recomputed in every drawGL; selects music-driven colors and musicFrameIncr instead of the
   * fixed palettes and frameIncr.
   */
  private boolean                    visualizeMusic                                = false;
  /**
   * drawStars scales it by 4 for the core pass, 8 for the halo pass and 120 for the center sprite.
   */
  private float                      maxSpriteSizeBig;                                                             // the max size of a sprite
  /**
   * Locations looked up in surfaceCreated: the m-prefixed ones, mSamplerLoc and
   * heightOfNearPlaneHandler belong to the point-sprite program, the t-prefixed ones to the
   * textured-mesh program.
   */
  private int                        mSamplerLoc;
  private int                        tTextureCoordinateHandler;
  private int                        tPositionHandlerReal;
  private int                        tMVPMatrixHandle;
  private int                        tAlphaHandler;
  private int                        mMVPMatrixHandle2;
  private int                        mPositionHandlerReal;
  private int                        mPointSizeHandler;
  private int                        heightOfNearPlaneHandler;
  private int                        mColorHandler, tColorHandler;
  /**
   * Sphere vertex buffers from createSphereBackground with radius arguments 6.5 and 6.0;
   * drawBackgrounds draws the first layer from BS2 and the second from BS.
   */
  private FloatBuffer vertexBufferBS;
  private FloatBuffer vertexBufferBS2;
  /**
   * Triangle indices and texels for the spheres, written by createSphereBackground and shared by
   * both sphere layers.
   */
  private short[]                    indicesb;
  private ShortBuffer                indiceBufferB;
  private FloatBuffer                textureBufferB;
  /**
   * Set in surfaceChanged; drawGL gives the spheres a 110-degree field of view in landscape and
   * 130 degrees otherwise.
   */
  private boolean landscape                                                        = false;
  /**
   * Program ids from setUpShaders, replaced by 0 when linking fails.
   */
  private int                        mProgramPointSprites;
  private int                        mProgramTextures;
  private final ColorVisualizerCosmos      colorVisualizer;
  /**
   * 83 or 77 depending on the music color setting at construction time and 0 for any other
   * setting; passed to colorVisualizer.
   */
  private int                                                                      numberOfColors;
  /**
   * A quarter of the flight length. Clusters farther than this ahead of the camera get zero alpha
   * in setAlphas2, and it is also the far plane of the cluster projection.
   */
  private float                      alphaNormalizer;
  /**
   * Vertical field of view in degrees for the cluster projection; also used to scale sprite sizes
   * in drawGL.
   */
  private final float                persp                                         =   25.0f;
  /**
   * Display rotation captured in surfaceChanged and passed to handleGyroscopeRotation.
   */
  private int                        screenOrientation;
  /**
   * When true, drawVisual reloads every texture at the start of the next frame and clears the
   * flag.
   */
  private boolean reload                                                           = false;
  /**
   * Surface size from surfaceChanged; the aspect ratio and sprite scale come from these, and the
   * height is at least 1.
   */
  private int theheight;
  private int thewidth;
  /**
   * Vertex count handed to SphereSmooth and TheLibrary.createIndices, and the number of RGBA
   * entries in colorBuffer.
   */
  private final int          vertices2                                             =  400;

  // ====================================================================================================================================
  public Stars_Journey_GL2(Context context)
  {
    // No GL calls happen here; buffers are built in initialize and GL programs and textures in
    // surfaceCreated.
    this.context           = context;
    // The shape creator supplies the six vertex arrays that initialize copies into GL buffers.
    sc                     = ShapeCreater3ds.getShapeCreater();
    // Seeded from the clock, so cluster layout and colors differ between runs.
    rand                   = new Random(System.currentTimeMillis());
    colorVisualizer        = new ColorVisualizerCosmos(this.rand, 1200 ,25);
    
    // Any music color setting other than these two leaves numberOfColors at 0.
    if(SettingsHandlerAFX.musiccolor3ds == 60)
    {
      numberOfColors = 83;  
    }
    else if(SettingsHandlerAFX.musiccolor3ds == 71)
    {
      numberOfColors = 77;
    }
  }

  // ====================================================================================================================================
  //Load image into GLTexture
  private int[] loadGLTexture()
  {
    // Every texture slot that chooseCore, drawSirius, drawStars and drawBackgrounds read is one of
    // those loaded below; a new slot index must also be loaded here or it draws with an empty
    // texture name.
    textureHandler = new int[63]; //NUMBER OF TEXTURES IN THE ACTIVITY/SCREEN
    GLES20.glGenTextures(63, textureHandler, 0);              //Generate texture objects.

    // A zero first name is taken as a failed glGenTextures; then no images are loaded and the
    // toast below reports it.
    if (textureHandler[0] != 0)
    {
      makeTexture(6, R.drawable.c5, null, context);
      

      makeTexture(7, R.drawable.star2c, null, context);
      

      makeTexture(8, R.drawable.alieneyes, null, context);
      

      makeTexture(9, R.drawable.star2cpurp, null, context);
      makeTexture(10, R.drawable.star2cyel, null, context);
      makeTexture(11, R.drawable.sp3, null, context);
      

      makeTexture(14, R.drawable.space2, null, context);
      

      makeTexture(33, R.drawable.sp1, null, context);
      

      makeTexture(38, R.drawable.sir3, null, context);
      makeTexture(39, R.drawable.sir2, null, context);
      makeTexture(41, R.drawable.n36, null, context);
      makeTexture(42, R.drawable.space2, null, context);
      makeTexture(43, R.drawable.indexs, null, context);
      makeTexture(44, R.drawable.cc6, null, context);
      makeTexture(45, R.drawable.cc8, null, context);
      makeTexture(46, R.drawable.cc9, null, context);
      makeTexture(47, R.drawable.cc10, null, context);
      
      makeTexture(20, R.drawable.cc1, null, context);
      makeTexture(21, R.drawable.core5magblue100, null, context);
      makeTexture(22, R.drawable.core5red100, null, context);
      makeTexture(23, R.drawable.cc2, null, context);
      makeTexture(24, R.drawable.s17, null, context);
      makeTexture(25, R.drawable.cc4, null, context);
      makeTexture(26, R.drawable.sir4, null, context);

      //Free the bitmaps after the textures are created
      System.gc();
    }
    if (textureHandler[0] == 0)
    {
      toastInGUIThread(R.string.gtext) ;
    }
    // Callers store the result in mTextureDataHandler, which every texture bind indexes.
    return textureHandler;
  }
  
  // ====================================================================================================================================
  public void initialize()
  {
    // Example: a distance setting of 100 gives clusterDistance 700, end -17500 and alphaNormalizer
    // 17500 / 4 = 4375; the int cast drops any fraction of distance × 7.
    clusterDistance = (int) (SettingsHandlerAFX.distance * 7.0f);        
    // The flight covers 25 cluster spacings before it wraps, so cluster 25 marks the wrap point.
    end = clusterDistance * (-25);   
    start = 0;
    // end is never above start here, so this comes out zero or positive; it serves as both fade
    // distance and far plane.
    alphaNormalizer = -(float)(end - start) / 4.0f;

    cx = 0;
    cy = 0;   // position of the "camera"

    //get positions
    positionsHourglass   =   sc.hourglass.getVertices();    positionsCluster1    =   sc.cl3.getVertices();    positionsspiralWithFewArms = sc.spiralWithFewArms.getVertices();
    positionsCluster2    =   sc.cl9.getVertices();    positionsspiralWithManyArms =   sc.spiralWithManyArms.getVertices(); positionsrf = sc.rf.getVertices();

    //get array lengths
    int vertLengthFloats = positionsspiralWithFewArms.length;
    // Finds the largest float count of the six shapes so the quad tables below cover whichever
    // shape is longest.
    if (positionsspiralWithManyArms.length > vertLengthFloats)
    {
      vertLengthFloats = positionsspiralWithManyArms.length;
    }
    if (positionsrf.length > vertLengthFloats)
    {
      vertLengthFloats = positionsrf.length;
    }
    if (positionsHourglass.length > vertLengthFloats)
    {
      vertLengthFloats = positionsHourglass.length;
    }
    if (positionsCluster1.length > vertLengthFloats)
    {
      vertLengthFloats = positionsCluster1.length;
    }
    if (positionsCluster2.length > vertLengthFloats)
    {
      vertLengthFloats = positionsCluster2.length;
    }

    // Example: 3000 floats make 1000 vertices and so 1000 quads.
    int numberOfSquares = vertLengthFloats / 3;                         //number of vertices
    short[] indicesb = TheLibrary.createQuadIndices(numberOfSquares);
    // Two bytes per short; native byte order is what GL expects from client-side arrays.
    ByteBuffer indicesbBuffer = ByteBuffer.allocateDirect(indicesb.length * 2);
    indicesbBuffer.order(ByteOrder.nativeOrder());
    ShortBuffer indiceBufferB = indicesbBuffer.asShortBuffer();           //store using only 2 byte
    indiceBufferB.put(indicesb);
    ((Buffer) indiceBufferB).position(0);

    float[] texture = TheLibrary.createQuadTexels(numberOfSquares);
    // Four bytes per float, again in native order.
    ByteBuffer textureBuffer = ByteBuffer.allocateDirect(texture.length * 4);
    textureBuffer.order(ByteOrder.nativeOrder());
    FloatBuffer textureBufferB = textureBuffer.asFloatBuffer();
    textureBufferB.put(texture);
    ((Buffer) textureBufferB).position(0);

    //allocate memory
    ByteBuffer byteBufSpiralWithFewArms    = ByteBuffer.allocateDirect(positionsspiralWithFewArms.length * 4);
    // One direct buffer per shape, four bytes per float, in native byte order, because GL reads
    // client-side attribute arrays from direct memory in platform byte order.
    byteBufSpiralWithFewArms.order(ByteOrder.nativeOrder());
    ByteBuffer byteBufCluster2    = ByteBuffer.allocateDirect(positionsCluster2.length * 4);
    byteBufCluster2.order(ByteOrder.nativeOrder());
    ByteBuffer byteBufSpiralWithManyArms    = ByteBuffer.allocateDirect(positionsspiralWithManyArms.length * 4);
    byteBufSpiralWithManyArms.order(ByteOrder.nativeOrder());
    ByteBuffer byteBufCluster1    = ByteBuffer.allocateDirect(positionsCluster1.length * 4);
    byteBufCluster1.order(ByteOrder.nativeOrder());
    ByteBuffer byteBufrf    = ByteBuffer.allocateDirect(positionsrf.length * 4);
    byteBufrf.order(ByteOrder.nativeOrder());
    ByteBuffer byteBufhourglass    = ByteBuffer.allocateDirect(positionsHourglass.length * 4);
    byteBufhourglass.order(ByteOrder.nativeOrder());

    //store position data
    vertexBufferspiralWithFewArms = byteBufSpiralWithFewArms.asFloatBuffer();
    // put leaves the position after the data; each buffer is rewound to 0 so glVertexAttribPointer
    // starts reading at the first vertex.
    vertexBufferspiralWithFewArms.put(positionsspiralWithFewArms);
    ((Buffer) vertexBufferspiralWithFewArms).position(0);

    vertexBufferspiralWithManyArms = byteBufSpiralWithManyArms.asFloatBuffer();
    vertexBufferspiralWithManyArms.put(positionsspiralWithManyArms);
    ((Buffer) vertexBufferspiralWithManyArms).position(0);

    vertexBufferCluster1 = byteBufCluster1.asFloatBuffer();
    vertexBufferCluster1.put(positionsCluster1);
    ((Buffer) vertexBufferCluster1).position(0);

    vertexBufferRf = byteBufrf.asFloatBuffer();
    vertexBufferRf.put(positionsrf);
    ((Buffer) vertexBufferRf).position(0);

    vertexBufferCluster2 = byteBufCluster2.asFloatBuffer();
    vertexBufferCluster2.put(positionsCluster2);
    ((Buffer) vertexBufferCluster2).position(0);

    vertexBufferHourglass = byteBufhourglass.asFloatBuffer();
    vertexBufferHourglass.put(positionsHourglass);
    ((Buffer) vertexBufferHourglass).position(0);

    //Color data
    float colors[] = new float[vertices2 * 4];
    // Every entry is 1.0, so v_Color_Buffer in the texture shader leaves texture colors unchanged.
    // drawGL reads these as RGBA groups with stride 16, one per sphere vertex.
    ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
    cbb.order(ByteOrder.nativeOrder());

    // The view is created before the array is filled, but put below copies the finished values in.
    colorBuffer = cbb.asFloatBuffer();

    for (int i =0;i<colors.length;i++)
    {
      colors[i] = 1.0f;
    }

    //add the data to the colorbuffer
    colorBuffer.put(colors);
    ((Buffer) colorBuffer).position(0);

    //initialize sprites
    initShapes();

    //Background
    vertexBufferBS = createSphereBackground(6.5f, 0);
    // Both spheres use the same vertices2 and 20, and each createSphereBackground call overwrites
    // textureBufferB, indicesb and indiceBufferB, so the buffers left by this second call serve
    // both layers in drawBackgrounds.
    vertexBufferBS2 = createSphereBackground(6.0f, 0);
  }

  // ====================================================================================================================================
  @Override
  public void drawVisual()
  {
    GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);        //Clear Screen And Depth Buffer on new frame.
    // Timing starts before a possible texture reload, so a reload frame counts against loopDelay
    // like any other work.
    loopStartTime = System.currentTimeMillis();

    // Reloading happens here, inside the frame call, so the texture calls run where the other GL
    // calls of the frame run.
    if(reload)
    {
      mTextureDataHandler = loadGLTexture(); 
      reload = false;
    }
    drawGL();
    
    loopEndTime = System.currentTimeMillis();
    // Example: with loopDelay 30 and a 12 ms frame the thread sleeps 18 ms; a frame longer than
    // loopDelay is followed by no sleep at all.
    loopTime = (int) (loopEndTime - loopStartTime);
    if(loopTime < loopDelay)
    {
      try
      {
        // The camera moves a fixed step per frame, not per elapsed time, so this sleep is what
        // sets the flight speed.
        Thread.sleep(loopDelay - loopTime);     //Delay - determines animation speed
      }
      catch (InterruptedException e)
      {
        // An interrupt only shortens this frame's pause; Thread.sleep has already cleared the
        // interrupt flag when it throws.
        e.printStackTrace();
      }
    }
  }
  
  // ====================================================================================================================================
  private void initShapes()
  {
    // The camera starts level with cluster 0.
    cz = start;

    // All per-cluster arrays are rebuilt, so calling initialize again reshuffles the whole field.
    shapeForEachCluster = new int[numberShapes];
    colorModeAll   = new int[numberShapes];
    colorCore   = new int[numberShapes];
    siriusColor   = new int[numberShapes];
    speedDir   = new int[numberShapes];
    musicColor = new int[numberShapes];
    rotForEachCluster = new int[numberShapes];  
    xPositions    = new int[numberShapes];
    yPositions    = new int[numberShapes];        

    // Integer division by 10 turns the Intervall result into a small selector; for example 47
    // becomes shape 4. These six draws are shared by the paired clusters below.
    int rnd01       = RandomLibrary.Intervall(rand, 0, 70)/10;
    int rnd02       = RandomLibrary.Intervall(rand, 0, 70)/10;
    int rnd03       = RandomLibrary.Intervall(rand, 0, 70)/10;
    int rnd04       = RandomLibrary.Intervall(rand, 0, 70)/10;
    int rnd05       = RandomLibrary.Intervall(rand, 0, 70)/10;
    int rnd06       = RandomLibrary.Intervall(rand, 0, 70)/10;
    //
    int rampd1       = RandomLibrary.Intervall(rand, 0, 160)/10;
    int rampd2      = RandomLibrary.Intervall(rand, 0, 160)/10;
    int rampd3       = RandomLibrary.Intervall(rand, 0, 160)/10;
    int rampd4       = RandomLibrary.Intervall(rand, 0, 160)/10;
    int rampd5       = RandomLibrary.Intervall(rand, 0, 160)/10;
    int rampd6       = RandomLibrary.Intervall(rand, 0, 160)/10;
    //
    int rnd11       = RandomLibrary.Intervall(rand, 0, 100)/10;
    int rnd12       = RandomLibrary.Intervall(rand, 0, 100)/10;
    int rnd13       = RandomLibrary.Intervall(rand, 0, 100)/10;
    int rnd14       = RandomLibrary.Intervall(rand, 0, 100)/10;
    int rnd15       = RandomLibrary.Intervall(rand, 0, 100)/10;
    int rnd16       = RandomLibrary.Intervall(rand, 0, 100)/10;
    //
    int sic1       = RandomLibrary.Intervall(rand, 0, 40)/10;
    int sic2       = RandomLibrary.Intervall(rand, 0, 40)/10;
    int sic3       = RandomLibrary.Intervall(rand, 0, 40)/10;
    int sic4       = RandomLibrary.Intervall(rand, 0, 40)/10;
    int sic5       = RandomLibrary.Intervall(rand, 0, 40)/10;
    int sic6       = RandomLibrary.Intervall(rand, 0, 40)/10;
    //
    int br1       = RandomLibrary.Intervall(rand, 0, 90)/10;
    int br2      = RandomLibrary.Intervall(rand, 0, 90)/10;
    int br3       = RandomLibrary.Intervall(rand, 0, 90)/10;
    int br4       = RandomLibrary.Intervall(rand, 0, 90)/10;
    int br5       = RandomLibrary.Intervall(rand, 0, 90)/10;
    int br6       = RandomLibrary.Intervall(rand, 0, 90)/10;
    //
    int ms1       = RandomLibrary.Intervall(rand, 0, 30)/10;
    int ms2       = RandomLibrary.Intervall(rand, 0, 30)/10;
    int ms3       = RandomLibrary.Intervall(rand, 0, 30)/10;
    int ms4       = RandomLibrary.Intervall(rand, 0, 30)/10;
    int ms5       = RandomLibrary.Intervall(rand, 0, 30)/10;
    int ms6       = RandomLibrary.Intervall(rand, 0, 30)/10;
    //
    int rc1       = RandomLibrary.Intervall(rand, 0, 100)/10;
    int rc2       = RandomLibrary.Intervall(rand, 0, 100)/10;
    int rc3       = RandomLibrary.Intervall(rand, 0, 100)/10;
    int rc4       = RandomLibrary.Intervall(rand, 0, 100)/10;
    int rc5       = RandomLibrary.Intervall(rand, 0, 100)/10;
    int rc6       = RandomLibrary.Intervall(rand, 0, 100)/10;

    // Offsets for the paired clusters: -150000 plus an Intervall result over 0–300000 spreads a
    // cluster on both sides of the axis, while rcx5 and rcy5 use a 30000-wide span at the low end.
    int rcx5       = -150000+RandomLibrary.Intervall(rand, 0, 30000); 
    int rcx3       = -150000+RandomLibrary.Intervall(rand, 0, 300000);  
    int rcx6       = -150000+RandomLibrary.Intervall(rand, 0, 300000);
    int rcx7       = -150000+RandomLibrary.Intervall(rand, 0, 300000); 
    int rcx8       = -150000+RandomLibrary.Intervall(rand, 0, 300000);  
    int rcy5       = -150000+RandomLibrary.Intervall(rand, 0, 30000); 
    int rcy3       = -150000+RandomLibrary.Intervall(rand, 0, 300000);  
    int rcy6       = -150000+RandomLibrary.Intervall(rand, 0, 300000);
    int rcy7       = -150000+RandomLibrary.Intervall(rand, 0, 300000); 
    int rcy8       = -150000+RandomLibrary.Intervall(rand, 0, 300000);  

    for(int i = 0; i < numberShapes; ++i)
    {                                                                            //clusters 0-5 and 25-30 share their settings pairwise
      // Clusters 0 and 25 get identical values; the camera at end is as far from cluster 25 as it
      // is from cluster 0 after the reset to start, so the view on both sides of the wrap shows
      // the same clusters.
      if (i == 0 || i==25)
      {
        shapeForEachCluster[i] = rnd01;
        colorModeAll[i] = rampd1;
        colorCore[i] = rnd11;
        siriusColor [i] = sic1;
        musicColor[i] = br1;
        rotForEachCluster[i] = rc1;
        speedDir[i] = ms1;
        xPositions[i] = rcx5; 
        yPositions[i] = rcy5;
      }
      else if (i == 1 || i==26)
      {
        shapeForEachCluster[i] = rnd02;
        colorModeAll[i] = rampd2;
        colorCore[i] = rnd12;
        siriusColor [i] = sic2;
        musicColor[i] = br2;
        speedDir[i] = ms2;  
        rotForEachCluster[i] = rc2;
        xPositions[i] = rcx3; 
        yPositions[i] = rcy3;
      }
      else if (i == 2 || i==27)
      {
        shapeForEachCluster[i] = rnd03; 
        colorModeAll[i] = rampd3;
        colorCore[i] = rnd13;
        siriusColor [i] = sic3;
        musicColor[i] = br3;
        speedDir[i] = ms3;
        rotForEachCluster[i] = rc3;
        // Clusters 1, 2, 26 and 27 all use rcx3 and rcy3, so those four share one x/y position.
        xPositions[i] = rcx3;
        yPositions[i] = rcy3;
      }
      else if (i==3 || i==28)
      {
        shapeForEachCluster[i] = rnd04;
        colorModeAll[i] = rampd4;
        colorCore[i] = rnd14; 
        siriusColor [i] = sic4;
        musicColor[i] = br4;
        speedDir[i] = ms4;
        rotForEachCluster[i] = rc4;
        xPositions[i] = rcx6;
        yPositions[i] = rcy6;
      }
      else if (i==4 || i==29)
      {
        shapeForEachCluster[i] = rnd05;
        colorModeAll[i] = rampd5;
        colorCore[i] = rnd15;
        siriusColor [i] = sic5;
        musicColor[i] = br5;
        speedDir[i] = ms5;
        rotForEachCluster[i] = rc5;
        xPositions[i] = rcx7;
        yPositions[i] = rcy7; 
      }
      else if (i==5 || i==30)
      {
        shapeForEachCluster[i] = rnd06;
        colorModeAll[i] = rampd6;
        colorCore[i] = rnd16; 
        siriusColor [i] = sic6;
        musicColor[i] = br6;
        speedDir[i] = ms6;
        rotForEachCluster[i] = rc6;
        xPositions[i] = rcx8;
        yPositions[i] = rcy8; 
      }
      else
      {
        // Clusters 6–24 each draw their own values, so they look different at the two ends of the
        // flight.
        shapeForEachCluster[i] = RandomLibrary.Intervall(rand, 0, 70)/10;
        rotForEachCluster[i] = RandomLibrary.Intervall(rand, 0, 100)/10;
        colorModeAll[i] = RandomLibrary.Intervall(rand, 0, 160)/10;        
        siriusColor [i] = RandomLibrary.Intervall(rand, 0, 40)/10;  
        colorCore[i] = RandomLibrary.Intervall(rand, 0, 100)/10; 
        speedDir[i] = RandomLibrary.Intervall(rand, 0, 30)/10;
        musicColor[i] = RandomLibrary.Intervall(rand, 0, 90)/10;

        // Only 7, 10, 13, 16, 19 and 22 from this list reach this branch; they get offsets within
        // about 15000 of the axis, while the rest spread out to about 150000.
        if(i == 1 || i == 4 || i==7 || i==10 || i==13 || i==16 || i==19 || i==22)
        {
          xPositions[i] = RandomLibrary.Intervall(rand, 0, 30000)-15000; 
          yPositions[i] = -15000+RandomLibrary.Intervall(rand, 0, 30000);
        }
        else
        {
          xPositions[i] = -150000+RandomLibrary.Intervall(rand, 0, 300000);
          yPositions[i] = -150000+RandomLibrary.Intervall(rand, 0, 300000); 
        }

      }
    }
  }
  
  // ====================================================================================================================================
  private FloatBuffer chooseBuffer(int shapeNum)
  {
    // Stays null when no case matches; getShapeLength maps the same settings to the same shapes,
    // so the draw count always describes the buffer that is attached.
    FloatBuffer buffer = null;

    // Shape setting 0 lets each cluster use its own shape; settings 1–6 force one shape on every
    // cluster.
    if (SettingsHandlerAFX.shape3ds == 0)
    {
      switch (shapeNum)
      {
      case 0:
        buffer = this.vertexBufferspiralWithFewArms;
        break;  
      case 1:
        buffer = this.vertexBufferspiralWithManyArms;
        break;
      case 2:
        buffer = this.vertexBufferCluster2;
        break;
      case 3:
        buffer = this.vertexBufferHourglass;
        break;
      case 4:
        buffer = this.vertexBufferCluster1;
        break; 
      // Shape numbers 5 and 6 both use the rf shape.
      case 5:
        buffer = this.vertexBufferRf;
        break; 
      case 6:
        buffer = this.vertexBufferRf;
        break;  
      default: 
        break;
      }
    }
    else
    {
      if (SettingsHandlerAFX.shape3ds == 1)
      {
        buffer = this.vertexBufferCluster2;
      }
      else if (SettingsHandlerAFX.shape3ds == 2)
      {
        buffer = this.vertexBufferspiralWithFewArms;
      } 
      else if (SettingsHandlerAFX.shape3ds == 3)
      {
        buffer = this.vertexBufferRf;
      }
      else if (SettingsHandlerAFX.shape3ds == 4)
      {
        buffer = this.vertexBufferspiralWithManyArms;
      }
      else if (SettingsHandlerAFX.shape3ds == 5)
      {
        buffer = this.vertexBufferHourglass;
      }
      else if (SettingsHandlerAFX.shape3ds ==6)
      {
        buffer = this.vertexBufferCluster1;
      }
    }
    return buffer;
  }
  
  // ====================================================================================================================================
  @SuppressWarnings("boxing")
  private int getShapeLength(int shapeNum)
  {
    // Counts vertices, not floats: each vertex is an x, y, z triple, hence length / 3. Stays 0
    // when no case matches.
    int length = 0;
    // Must stay case by case in step with chooseBuffer, or draws would read past the end of the
    // attached buffer or leave stars out.
    if (SettingsHandlerAFX.shape3ds == 0)
    {
      switch (shapeNum)
      {
        case 0:
          length = this.positionsspiralWithFewArms.length / 3;
          break;
        case 1:
          length = this.positionsspiralWithManyArms.length / 3;
          break;
        case 2:
          length = this.positionsCluster2.length / 3;
          break;
        case 3:
          length = this.positionsHourglass.length / 3;
          break;
        case 4:
          length = this.positionsCluster1.length / 3;
          break;
        case 5:
          length = this.positionsrf.length / 3;
          break; 
        case 6:
          length = this.positionsrf.length / 3;
          break;
        default: 
          break;
      }
    }
    else
    {
      if (SettingsHandlerAFX.shape3ds == 1)
      {
        length = this.positionsCluster2.length / 3;
      }
      else if (SettingsHandlerAFX.shape3ds == 2)
      {
        length = this.positionsspiralWithFewArms.length / 3;
      } 
      else if (SettingsHandlerAFX.shape3ds == 3)
      {
        length = this.positionsrf.length / 3;
      }
      else if (SettingsHandlerAFX.shape3ds == 4)
      {
        length = this.positionsspiralWithManyArms.length / 3;
      }
      else if (SettingsHandlerAFX.shape3ds == 5)
      {
        length = this.positionsHourglass.length / 3;
      }
      else if (SettingsHandlerAFX.shape3ds ==6)
      {
        length = this.positionsCluster1.length / 3;
      }
    }
    return length;
  }
  
  // ====================================================================================================================================
  private float setAlphas2(float cz2)
  {
    // Fade factor: at least 1 for clusters level with or behind the camera, falling linearly to 0
    // at alphaNormalizer ahead. Example with alphaNormalizer 4375 and cz 0: a cluster at z -2100
    // gives (4375 - 2100) / 4375 = 0.52, one at -4900 gives a negative value that is clamped to 0.
    float tmp = (alphaNormalizer)-(cz-cz2);

    tmp/=alphaNormalizer;

    if(tmp > 1.0f)
    {
      tmp = 1.0f;
    }
    if(tmp < 0.0f)
    {
      tmp = 0.0f;
    }

    // Example: a trance setting of 20 with tmp 1 gives halo alpha 0.746 and core alpha 1.146;
    // unlike the center alphas these two are not capped.
    alphaHalo = SettingsHandlerAFX.trance3ds*0.0373f*tmp;
    alphaCore = SettingsHandlerAFX.trance3ds*0.0573f*tmp;

    // The blink levels used here are those left by the previous drawSirius call, because
    // drawSirius steps them after this method has run for the same cluster.
    alphaOrigo1 = SettingsHandlerAFX.trance3ds*0.0973f*tmp*blink;      //OFF AND ON SIRIUS
    alphaOrigo2 = SettingsHandlerAFX.trance3ds*0.0973f*tmp*blink2;
    alphaOrigo3 = SettingsHandlerAFX.trance3ds*0.0973f*tmp*blink3;

    // Example: trance 20, tmp 1 and blink 0.6 give 1.1676, which is capped to 1.
    if(alphaOrigo1 > 1.0f)
    {
      alphaOrigo1 = 1.0f;
    }
    if(alphaOrigo2 > 1.0f)
    {
      alphaOrigo2 = 1.0f;
    }
    if(alphaOrigo3 > 1.0f)
    {
      alphaOrigo3 = 1.0f;
    }
    // drawAllClusters skips the cluster when this is 0.
    return tmp; 
  }

  // ====================================================================================================================================
  private void setUpShaders()
  {
    // Compiles each source below and returns a shader id for attaching to a program.
    ShaderLibrary shaderLibrary = new ShaderLibrary(this);

    // Point-sprite fragment shader: samples the bound texture across the sprite with gl_PointCoord
    // and multiplies it by u_color, so both tint and alpha come from the color uniform.
    int pointSpriteFrag = shaderLibrary.loadShader(GLES20.GL_FRAGMENT_SHADER,
                                          "precision mediump float;                             \n" +
                                          "uniform vec4 u_color;                                \n"+  
                                          "uniform sampler2D s_texture;                         \n" +  
                                          "varying vec2 v_TexCoordinate;"+                    
                                          "void main()                                          \n" +  
                                          "{                                                    \n" +  
                                          "  vec4 texColor;                                     \n" +  
                                          "  texColor = texture2D( s_texture, gl_PointCoord );  \n" +  
                                          "  gl_FragColor = vec4( u_color ) * texColor;         \n" +
                                          "}       \n");

    // Point-sprite vertex shader: sprite size is psize_value × heightOfNearPlane / w, so a sprite
    // shrinks in proportion to its depth in front of the camera.
    int pointSpriteVert = shaderLibrary.loadShader(GLES20.GL_VERTEX_SHADER,
                                          "attribute float pointSize;                          \n"+
                                          "uniform float heightOfNearPlane;" +
                                          "uniform mat4 u_MVPMatrix;" +    
                                          "attribute vec4 a_Position;" +         
                                          "uniform float psize_value;" +         
                                          "attribute vec2 a_TexCoordinate;" +    
                                          "varying vec2 v_TexCoordinate;" +      
                                          "void main()                                          \n"+  
                                          "{                                                    \n"+  
                                          "gl_Position= u_MVPMatrix* a_Position; "+                 
                                          " gl_PointSize = ( psize_value*heightOfNearPlane/ gl_Position.w) ; "+
                                          "gl_Position = u_MVPMatrix * a_Position;" +
                                          "}");

    // Textured-mesh fragment shader: texture color times per-vertex color, with alpha scaled again
    // by u_Alpha to set sphere transparency.
    int texFrag = shaderLibrary.loadShader(GLES20.GL_FRAGMENT_SHADER,
                                  "precision mediump float;\n"
                                  + "uniform sampler2D u_Texture;\n"
                                  + "uniform float u_Alpha;"
                                  + "varying vec2 v_TexCoordinate;\n"
                                  + "varying vec4 v_Color_Buffer;\n"
                                  + "void main()\n"                             // The entry point for our fragment shader.     
                                  + "{\n"
                                  + "     gl_FragColor = v_Color_Buffer *(texture2D(u_Texture, v_TexCoordinate));\n"
                                  + "gl_FragColor.a *= u_Alpha;"
                                  + "}");


    // Textured-mesh vertex shader: passes color and texture coordinates through and projects the
    // position.
    int texVert = shaderLibrary.loadShader(GLES20.GL_VERTEX_SHADER,
                                  "uniform mat4 u_MVPMatrix; \n"      
                                  + "                      \n"                                  
                                  + "attribute vec4 a_Position; \n"      
                                  + "attribute vec4 a_Color_Buffer;"
                                  + "attribute vec2 a_TexCoordinate;\n"    
                                  + "varying vec4 v_Color_Buffer;                                        \n"
                                  + "varying vec2 v_TexCoordinate; \n"
                                  + "\n"
                                  + "void main()\n"              
                                  + "{                                                         \n"   
                                  + "     v_Color_Buffer = a_Color_Buffer;"
                                  + "    v_TexCoordinate = a_TexCoordinate;\n"         
                                  + "          \n"
                                  + "    // multiply the vertex by the matrix to get the normalized screen coordinates.\n"
                                  + "    gl_Position = u_MVPMatrix * a_Position;\n"
                                  + "} ");

    // The point-sprite program draws the clusters; the second program below draws the spheres.
    mProgramPointSprites = GLES20.glCreateProgram();            // create empty OpenGL ES Program
    GLES20.glAttachShader(mProgramPointSprites, pointSpriteVert);

    GLES20.glAttachShader(mProgramPointSprites, pointSpriteFrag);

    // Binding a_Position to location 0 only takes effect if it happens before linking.
    GLES20.glBindAttribLocation(mProgramPointSprites, 0, "a_Position");
    GLES20.glLinkProgram(mProgramPointSprites);                 // creates OpenGL ES program executables

    mProgramTextures = GLES20.glCreateProgram();                // create empty OpenGL ES Program
    GLES20.glAttachShader(mProgramTextures, texVert);
    GLES20.glAttachShader(mProgramTextures, texFrag);
    GLES20.glBindAttribLocation(mProgramTextures, 0, "a_Position");
    GLES20.glLinkProgram(mProgramTextures);                     // creates OpenGL ES program executables

    // Check the link status
    final int[] linkStatus = new int[2];
    // One slot per program: index 0 for the point sprites, index 1 for the textured meshes.
    GLES20.glGetProgramiv(mProgramPointSprites, GLES20.GL_LINK_STATUS, linkStatus, 0);
    GLES20.glGetProgramiv(mProgramTextures, GLES20.GL_LINK_STATUS, linkStatus, 1);

    // A program that failed to link is deleted and its id replaced by 0.
    if (linkStatus[0] == 0)
    {
      GLES20.glDeleteProgram(mProgramPointSprites);
      mProgramPointSprites = 0;
    }
    if (linkStatus[1] == 0)
    {
      GLES20.glDeleteProgram(mProgramTextures);
      mProgramTextures = 0;
    }  

    // Each failed program produces its own toast, so two failures show the message twice.
    if (mProgramPointSprites == 0)
    {
      toastInGUIThread (R.string.gmess);
    }
    if (mProgramTextures == 0)
    {
      toastInGUIThread (R.string.gmess);
    } 
  }
  
  // ====================================================================================================================================
  @Override
  public void surfaceChanged(int width, int height) 
  {
    // Avoids a division by zero in the aspect ratio below.
    if(height == 0)
    {
      height = 1;
    }
    // Example: 1080 × 1920 gives 0.5625 and landscape false.
    float ratio = (float) width / height;
    if(width > height) 
    {
      landscape = true;
    } 
    else 
    {
      landscape = false;
    }
    this.thewidth = width;
    this.theheight = height;
    GLES20.glViewport(0, 0, width, height);   // Adjust the viewport based on geometry changes, such as screen rotation
    // The far plane at alphaNormalizer cuts clusters off at the distance where setAlphas2 fades
    // them to zero; initialize has to have run first, or alphaNormalizer is still 0.
    Matrix.perspectiveM(mProjectionMatrix, 0, persp, ratio, 3.0f, alphaNormalizer);
    // requireNonNull throws NullPointerException if the window service is unavailable instead of
    // failing later.
    WindowManager windowManager = (WindowManager) Objects.requireNonNull(context.getSystemService(Context.WINDOW_SERVICE));
    Display display = windowManager.getDefaultDisplay();
    // Stored for handleGyroscopeRotation, which the draw code calls with it.
    screenOrientation = display.getRotation();
 }

  // ====================================================================================================================================
  @Override
  public void surfaceCreated()
  {
    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);    // Set the background frame color
    // The programs have to exist before the lookups below; GL returns -1 for names a program does
    // not use.
    setUpShaders();
    mSamplerLoc = GLES20.glGetUniformLocation(mProgramPointSprites, "s_texture");
    mPositionHandlerReal = GLES20.glGetAttribLocation(mProgramPointSprites, "a_Position");
    mPointSizeHandler = GLES20.glGetUniformLocation(mProgramPointSprites, "psize_value");
    mColorHandler = GLES20.glGetUniformLocation(mProgramPointSprites, "u_color");
    mMVPMatrixHandle2 = GLES20.glGetUniformLocation(mProgramPointSprites, "u_MVPMatrix");
    this.heightOfNearPlaneHandler = GLES20.glGetUniformLocation(mProgramPointSprites, "heightOfNearPlane");

    tTextureCoordinateHandler  =  GLES20.glGetAttribLocation( this.mProgramTextures, "a_TexCoordinate" );
    tPositionHandlerReal = GLES20.glGetAttribLocation(mProgramTextures, "a_Position");
    tMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramTextures, "u_MVPMatrix");
    tAlphaHandler = GLES20.glGetUniformLocation(mProgramTextures, "u_Alpha");
    tColorHandler = GLES20.glGetAttribLocation(mProgramTextures, "a_Color_Buffer");

    // Textures are loaded again each time this runs, so a new surface gets its own set.
    mTextureDataHandler = loadGLTexture(); 

    //Camera MATRICES
    Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, 0.0f,  //eye
                      0.0f, 0.0f, -500.0f,               //center
                      0.0f, 1.0f, 0.0f);                 //up vector

    // Depth testing is off and blending adds source color weighted by its alpha onto what is
    // there, so overlapping sprites brighten each other and draw order hides nothing.
    GLES20.glDisable( GLES20.GL_DEPTH_TEST );
    GLES20.glEnable(GLES20.GL_BLEND); 
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
  }
  
  // ====================================================================================================================================
  @Override
  public void drawGL()
  {
    // Color and depth are cleared again at the start of every drawGL call.
    GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);      //Clear Screen And Depth Buffer      
    GLES20.glEnableVertexAttribArray(  this.mPositionHandlerReal);                //The particles bind to a_Position, so it is enabled as vertex attribute.
    GLES20.glEnable(GLES20.GL_TEXTURE_2D);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);                                   // Set the active texture unit to texture unit 0.
    // All binds in this class use texture unit 0.
    GLES20.glUniform1i(mSamplerLoc, 0);                                           // Tell the texture uniform sampler to use texture unit 0.
    
    //Use backgrounds if selected  
    if (SettingsHandlerAFX.background3ds != 100)
    {
      // A background setting of 100 skips the spheres and everything in this block.
      GLES20.glUseProgram(this.mProgramTextures);  
      GLES20.glEnableVertexAttribArray(  this.tColorHandler );
      // Stride 16 bytes = four floats of RGBA per vertex.
      GLES20.glVertexAttribPointer( this.tColorHandler, 4, GLES20.GL_FLOAT, false, 16, this.colorBuffer );
      GLES20.glEnableVertexAttribArray( this.tTextureCoordinateHandler );
      // The spheres get their own wide projection with a far plane of 1508800; the narrow cluster
      // projection is restored after drawBackgrounds.
      if (landscape)
      {
        Matrix.perspectiveM(mProjectionMatrix, 0, 110.0f, ((float) thewidth / theheight), 10.f, 1508800.0f);
      } 
      else
      {
        Matrix.perspectiveM(mProjectionMatrix, 0, 130.0f, ((float) thewidth / theheight), 10.f, 1508800.0f);
      }  
      drawBackgrounds();   //call to draw background
      GLES20.glDisableVertexAttribArray( this.tColorHandler );
      GLES20.glDisableVertexAttribArray( this.tTextureCoordinateHandler );
     }
    //draw stuff
    Matrix.perspectiveM(mProjectionMatrix, 0, persp, ((float) thewidth / theheight), 3.0f, alphaNormalizer);
    GLES20.glUseProgram(mProgramPointSprites);
    // Example: height 1920 and persp 25 give 1920 / (2 × tan 12.5°) ≈ 4330; the vertex shader
    // multiplies sprite size by this and divides by depth.
    float heightOfNearPlane = (float)(theheight /  
                                  (2*Math.tan(Math.toRadians(persp)/2))); 
    GLES20.glUniform1f(this.heightOfNearPlaneHandler, heightOfNearPlane);    
    
    if (MainMenuActivity.audiomanager != null)
    {
      // Music drives the colors only while music is playing, MainMenuActivity.type is 1 and
      // GLActivity.visualizeFocus is set.
      visualizeMusic = MainMenuActivity.audiomanager.isMusicActive() && MainMenuActivity.type == 1 && GLActivity.visualizeFocus;
    } 
    else
    {
      visualizeMusic = false;
    }
   
    // Example: particle size 10 gives 34.47, so core sprites get 137.88 and halo sprites 275.76
    // before perspective scaling.
    maxSpriteSizeBig = SettingsHandlerAFX.particleSize3ds * 3.447f;

    Matrix.perspectiveM(mProjectionMatrix, 0, persp, ((float) thewidth / theheight), 3.0f, alphaNormalizer);
    //analyze the current music spectrum
    if (visualizeMusic)
    {
      // The spectrum is analyzed once per frame, before any cluster is colored from it.
      FFTData fftdata = new FFTData(VisualizerHandler.mFFTBytes);
      colorVisualizer.renderBaseMidTreble(fftdata);
    }

    // Degrees added per frame; the angles keep growing and are only used as rotation amounts.
    mangle += 0.011 ;              
    mangle2 -= 0.014;    

    //speed control                                             
    if(this.cz < end)
    {
      // Example with frameIncr 3500 and end -17500: cz goes 0, -3500, …, -17500, -21000, and the
      // next frame puts it back at 0.
      this.cz = start;
    }
    else
    {
      // Cast mode moves at 70 percent of the step: 2450 per frame for a step of 3500.
      if (SettingsHandlerAFX.cast)
      {
        if (visualizeMusic)
        {
          this.cz -= (musicFrameIncr *0.7f);
        }
        else
        {
          this.cz -= (frameIncr*0.7f);
        }
      }
      else
      {
        if (visualizeMusic)
        {
          this.cz -= musicFrameIncr ;
        } 
        else
        {
          this.cz -= frameIncr ; 
        }
      }
    }       

    //camera matrices                                           
    Matrix.setLookAtM(mViewMatrix, 0, cx, cy, cz, cx, cy, cz - 500.0f, 0.0f, 1.0f, 0.0f);

    //STAR GENERATOR
    drawAllClusters(0.0f, this.numberShapes);                                     //draw all the clusters to the screen

    GLES20.glDisableVertexAttribArray(this.mPositionHandlerReal);                 //Disable array data
    GLES20.glDisable(GLES20.GL_TEXTURE_2D);
  }

  // ====================================================================================================================================
  @Override
  public void increaseSpeed()
  {
    // Steps only grow while below 26000, so one call can carry a step past 26000 by at most a
    // single multiplication.
    if(frameIncr < 26000)
    {
      frameIncr *= loopDelayIncr;
    }
    if(musicFrameIncr < 26000)
    {
      musicFrameIncr *= loopDelayIncr;
    }
    // loopDelay shrinks on each call without a lower bound check here.
    this.loopDelay   *= this.loopDelayDec;
  }
  
  // ====================================================================================================================================
  @Override
  public void decreaseSpeed()
  {
    // A step of 0 would stay 0 under multiplication, so it is restarted at 1.
    if(frameIncr == 0)
    {
      frameIncr = 1;
    }
    else
    {
      frameIncr *= loopDelayDec;
    }
    if(musicFrameIncr == 0)
    {
      musicFrameIncr = 1;
    }
    else
    {
      musicFrameIncr *= loopDelayDec;
    }

    // loopDelay is only lengthened while it is below 100.
    if(this.loopDelay < 100)
    {
      // At least 1 ms more: below 4 ms the truncated product would not grow (0 stays 0).
      this.loopDelay = Math.max(this.loopDelay + 1, (int) (this.loopDelay * this.loopDelayIncr));
    }
  }
  
  // ====================================================================================================================================
  @SuppressWarnings("boxing")
  private void chooseCore(int i)
  {
    // Core setting 0 uses the cluster's colorCore; settings 1–9 and 11 force one texture on every
    // cluster; any other value binds nothing, so the previous texture stays bound.
    if(SettingsHandlerAFX.core3ds==0)
    {
      switch(colorCore[i])
      {
      // colorCore values 0 and 1 bind the same slot.
      case 0:
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[7]);        
        break;
      case 1:
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[7]);        
        break;
      case 2:
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[20]);        
        break; 
      case 3:
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[44]);        
        break;  
      case 4:
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[47]);        
        break;
      case 5:
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[23]);        
        break;   
      case 6:
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[24]);        
        break; 
      case 7:
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[25]);         
        break; 
      case 8:
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[45]);         
        break;
      case 9:
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[46]);      
        break;
      default:  
        break;
      }
    }
    else
    {
      if(SettingsHandlerAFX.core3ds ==1)
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[6]);
      }       
      else if(SettingsHandlerAFX.core3ds ==2) 
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[7]);
      }
      else if(SettingsHandlerAFX.core3ds ==3) 
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[20]);
      }
      else if(SettingsHandlerAFX.core3ds ==4) 
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[44]);
      }
      else if(SettingsHandlerAFX.core3ds ==5) 
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[47]);
      }
      else if(SettingsHandlerAFX.core3ds ==6) 
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[23]);
      }
      else if(SettingsHandlerAFX.core3ds ==7) 
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[24]);    
      }
      else if(SettingsHandlerAFX.core3ds ==8) 
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[25]);    
      }
      else if(SettingsHandlerAFX.core3ds ==9) 
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[45]);    
      }
      else if(SettingsHandlerAFX.core3ds ==11) 
      {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[46]);    
      }
    }
  }
  
  // ====================================================================================================================================
  @SuppressWarnings("boxing")
  private void coloredHalos(int length, int i)
  {
    // Splits the vertex range into five equal segments and draws each with its own step of a color
    // gradient; counter runs from 0 to 4.
    int numColorsu = 5;

    float colorr = 0.0f, colorg = 0.0f, colorb = 0.0f, colora = alphaHalo;

    // Example: 1000 vertices give segments of 200 starting at vertices 0, 200, 400, 600 and 800.
    int colorsegment = length/numColorsu;

    // The break at counter 5 also ends the loop when colorsegment is 0, that is with fewer than
    // five vertices, where i2 would not advance.
    int counter = 0;
    for (int i2 = 0; i2 < length; i2 += colorsegment)
    {    
      boolean colorSet = true;                                                    // unknown modes keep the previous color
      switch(SettingsHandlerAFX.color3ds)
      {
      case -1:                                                                    // colors are chosen per cluster below
        break;
      // Example for case 0: green goes 0, 0.2, 0.4, 0.6, 0.8 over the five segments while blue
      // goes 1, 0.8, 0.6, 0.4, 0.2.
      case 0:    
        colorr = 0.8f;
        colorg = counter*0.2f;
        colorb = 1.0f - counter*0.2f;
        break;
      case 1:
        colorr = 1.0f - counter*0.2f;
        colorg = counter*0.2f; 
        colorb = 0.4F;
        break;
      case 2:
        colorr = 1.0f - counter*0.2f;
        colorg = 1.0f - counter*0.2f;                                            // Values need to be between 0 and 1
        colorb = counter*0.2f;
        break;
      case 3:
        colorr = counter*0.2f;
        colorg = 1.0f - counter*0.2f; 
        colorb = 1.0f - counter*0.2f; 
        break;
      case 4:
        colorr = 1.0f-counter*0.2f;
        colorg = 0.5f;
        colorb = 0.5f;
        break;
      case 5: 
        colorr = 0.8f;
        colorg = counter*0.2f; 
        colorb = 0.5f;
        break;
      case 6:
        colorr = 0.8f;
        colorg = 1.0f-counter*0.2f; 
        colorb = 0.5f;
        break;
      case 7:
        colorr = 0.5f;
        colorg = 0.5f; 
        colorb = counter*0.2f;
        break;
      case 8:
        colorr = 0.5f ;
        colorg = counter*0.1f; 
        colorb = counter*0.2f; 
        break;
      case 9:
        colorr = 0.5f;
        colorg = 1.0f - counter*0.2f;
        colorb = 1.0f - counter*0.1f;
        break;
      case 11: 
        colorr = 1.0f - counter*0.5f;
        colorg = 1.0f - counter*0.5f;
        colorb = 0.5f;
        break;
      case 12: 
        colorr = counter*0.2f;
        colorg = counter*0.2f;
        colorb = 0.5f;
        break; 
      case 13: 
        colorr = 0.0f;
        colorg = 0.0f;
        colorb = counter*0.2f;
        break; 
      case 14: 
        colorr = 0.0f;
        colorg = 0.0f;
        colorb = 1.0f - counter*0.2f;
        break; 
      case 15:
        colorr = counter*0.2f;                          
        colorg = 0.15f; 
        colorb = counter*0.1f;
        break;
      default:
        colorSet = false;
        break;
      }
      
      // With setting -1 the cluster's own colorModeAll picks the gradient; several of its cases
      // reuse the fixed settings' formulas under other numbers.
      if (SettingsHandlerAFX.color3ds == -1)
      {
        switch(this.colorModeAll[i])
        {
          case 12:
            colorr = counter*0.2f;
            colorg = counter*0.2f;
            colorb =  0.5f;
            break;
          case 1:
            colorr = 1.0f - counter*0.2f;
            colorg = counter*0.2f; 
            colorb = 0.4F;
            break;
          case 5: 
            colorr = 0.8f;
            colorg = counter*0.2f; 
            colorb = 0.5f;
            break;
          case 0:    
            colorr = 0.8f;
            colorg = counter*0.2f;
            colorb = 1.0f - counter*0.2f;
            break;
          case 2:
            colorr = 1.0f - counter*0.2f;
            colorg = 1.0f - counter*0.2f;
            colorb = counter*0.2f;
            break;
          case 10:
            colorr = counter*0.2f;
            colorg = 0.15f;
            colorb = counter*0.1f;
            break;
          case 8:
            colorr = 0.5f ;
            colorg = counter*0.1f; 
            colorb = counter*0.2f; 
            break;
          case 6:
            colorr = 0.8f;
            colorg = 1.0f-counter*0.2f; 
            colorb = 0.5f;
            break;
          case 15:
            colorr = 1.0f - counter*0.2f;
            colorg = 1.0f - counter*0.2f;
            colorb = counter*0.2f;
            break;
          case 3:
            colorr = 1.0f - counter*0.5f;
            colorg = 1.0f - counter*0.5f;
            colorb = 0.5f;
            break;
          case 9:
            colorr = counter*0.2f;
            colorg = 0.15f;
            colorb = counter*0.1f;
            break;
          case 14:
            colorr = 0.0f;
            colorg = 0.0f;
            colorb = 1.0f - counter*0.2f;
            break;
            case 13:
            colorr = 0.0f;
            colorg = 0.0f;
            colorb = counter*0.2f;
            break;
            case 11: 
            colorr = 1.0f - counter*0.5f;
            colorg = 1.0f - counter*0.5f;
            colorb = 0.5f;
            break;
          case 7:
            colorr = 0.5f;
            colorg = 0.5f; 
            colorb = counter*0.2f;
            break;
          case 4:
            colorr = 1.0f-counter*0.2f;
            colorg = 0.5f;
            colorb = 0.5f;
            break;
          default:
            colorSet = false;
            break;
        }
      }

      // Alpha is alphaHalo read on entry, so both calls from drawStars use the halo alpha.
      if (colorSet)
      {
        GLES20.glUniform4f(mColorHandler, colorr, colorg, colorb, colora);
      }

      // Draws colorsegment points starting at vertex i2 from the shape buffer attached in
      // drawEachCluster.
      GLES20.glDrawArrays(GLES20.GL_POINTS, i2, colorsegment);
      counter++;
      if (counter ==5)
        break;
    }
  } 
  
  // ====================================================================================================================================
  @SuppressWarnings("boxing")
  private void drawEachCluster(final int cluster)
  {
    // The shape buffer is attached before any draw for this cluster; every later draw call for it
    // reads from this attribute array.
    GLES20.glVertexAttribPointer(mPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, this.chooseBuffer(this.shapeForEachCluster[cluster]));  //12 is the stride, sets the distance between attributes. 
    // The tilt is multiplied in after the translation from drawAllClusters, so the cluster turns
    // about its own center. Example: case 0 tilts by 160 - 180 = -20 degrees about x; selectors
    // without a case, such as 8, leave it untilted.
    switch(rotForEachCluster[cluster])
    {
      case 0:                                                         //Rotate the image according to the value
        Matrix.rotateM(this.mModelMatrix, 0, 160 - 180, 1.0f, 0.0f, 0.0f);     //(float[] rm, int rmOffset, float a, float x, float y, float z)
        break;
      case 1:
        Matrix.rotateM(this.mModelMatrix, 0, 175 - 180, 1.0f, 0.0f, 0.0f);
        break;
      case 2:
        Matrix.rotateM(this.mModelMatrix, 0, 170 - 180, 1.0f, 0.0f, 0.0f);
        break;
      case 3:
        Matrix.rotateM(this.mModelMatrix, 0, 185 - 180, 1.0f, 0.0f, 0.0f);
        break;
      case 4:
        Matrix.rotateM(this.mModelMatrix, 0, 200 - 180, 1.0f, 0.0f, 0.0f);
        break;
      case 5:
        Matrix.rotateM(this.mModelMatrix, 0, 210 - 180, 1.0f, 0.0f, 0.0f);
        break;
      case 6:
        Matrix.rotateM(this.mModelMatrix, 0, 190 - 180, 1.0f, 0.0f, 0.0f);
        break;
      case 7:
        Matrix.rotateM(this.mModelMatrix, 0, 220 - 180, 1.0f, 0.0f, 0.0f);
        break;
      case 9:
        Matrix.rotateM(this.mModelMatrix, 0, 230 - 180, 1.0f, 0.0f, 0.0f);
        break;
    }
    Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);            // Multiply the view and model matrix, result array is mMVPMatrix (in eye space)
    
    // The result is projection × view × model, written back into mMVPMatrix.
    Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
    GLES20.glUniformMatrix4fv(mMVPMatrixHandle2, 1, false, mMVPMatrix, 0);        // Pass the MVP matrix to the shader
    // The matrix uniform is set first, because drawStars issues the draws that use it.
    this.drawStars(cluster);

  }
  
  // ====================================================================================================================================
  @SuppressWarnings("boxing")
  private void drawStars(int cluster)
  {
    // Three passes over the same vertices: all stars with the core texture at 4× size, then for
    // shapes below 5 the center point at 120× with a center texture, then all stars again with
    // slot 43 at 8×.
    this.chooseCore(cluster);
    GLES20.glUniform1f(mPointSizeHandler, maxSpriteSizeBig*4);

    if (visualizeMusic)
    {
      // Setting 60 passes the cluster's own musicColor with the flag true; any other setting is
      // passed itself with the flag false.
      if (SettingsHandlerAFX.musiccolor3ds == 60)  //RANDOMIZE
      {
        colorVisualizer.paintStarCluster_GL2(this.alphaCore,this.getShapeLength(this.shapeForEachCluster[cluster]), this.musicColor[cluster], this.numberOfColors, true, mColorHandler);  //RANDOMIZED EVERY SEGMENTS
      } 
      else
      {
        colorVisualizer.paintStarCluster_GL2(this.alphaCore,this.getShapeLength(this.shapeForEachCluster[cluster]) ,SettingsHandlerAFX.musiccolor3ds, this.numberOfColors, false, mColorHandler);   
      }
    }
    else
    {
      this.coloredHalos(this.getShapeLength(this.shapeForEachCluster[cluster]), cluster);
    }
    // Shapes 5 and above get no center sprite.
    if(shapeForEachCluster[cluster] < 5)
    {     
      GLES20.glUniform1f(mPointSizeHandler, maxSpriteSizeBig*120);    //CENTER              
      drawSirius(cluster);
      GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1); //draw the center point: each shape lists its points from the center outwards
    } 
    // The halo pass always uses the same texture, whatever the core and center settings are.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[43]);
    GLES20.glUniform1f(mPointSizeHandler, maxSpriteSizeBig*8);
    if (visualizeMusic)
    {
      if (SettingsHandlerAFX.musiccolor3ds == 60)  //RANDOMIZE
      {
        colorVisualizer.paintStarCluster_GL2(this.alphaHalo, this.getShapeLength(this.shapeForEachCluster[cluster]), this.musicColor[cluster], this.numberOfColors , true, mColorHandler);  //RANDOMIZED EVERY SEGMENTS
      }
      else
      {
        colorVisualizer.paintStarCluster_GL2(this.alphaHalo, this.getShapeLength(this.shapeForEachCluster[cluster]),SettingsHandlerAFX.musiccolor3ds, this.numberOfColors, false, mColorHandler);  
      }
    } 
    else
    {
      this.coloredHalos(this.getShapeLength(this.shapeForEachCluster[cluster]), cluster);
    }
  }
  
  // ====================================================================================================================================
  @SuppressWarnings("boxing")
  private void drawSirius(int cluster)
  {
    // Called once for each drawn cluster that has a center sprite, so the blink levels advance per
    // drawn center, not per frame; more visible centers make them blink faster.
    if(this.alphaUp) 
    {
      // Example: blink rises by 0.005 from 0 to 1 in about 200 calls, then falls to 0.3 in about
      // 140 calls and turns again.
      if(this.blink < 1.0f) 
      {
        this.blink += 0.005f;
      } 
      else 
      {
        this.alphaUp = false;
      }
    } 
    else 
    {
      if(this.blink > 0.3f) 
      {
        this.blink -= 0.005f;
      }
      else 
      {
        this.alphaUp = true;
      }    
    }
    if(this.alphaUp2) 
    {
      if(this.blink2 < 1.0f) 
      {
        this.blink2 += 0.0035f;
      } 
      else 
      {
        this.alphaUp2 = false;
      }
    } 
    else 
    {
      if(this.blink2 > 0.3f) 
      {
        this.blink2 -= 0.0035f; 
      }
      else
      {
        this.alphaUp2 = true;
      }  
    }

    // blink3 rises by 0.0045 but falls by 0.0035, so its rise is quicker than its fall.
    if(this.alphaUp3) 
    {
      if(this.blink3 < 1.0f) 
      {
        this.blink3 += 0.0045f;
      }
      else 
      {
        this.alphaUp3 = false;
      }
    } 
    else 
    {
      if(this.blink3 > 0.3f) 
      {
        this.blink3 -= 0.0035f; 
      }
      else 
      {
        this.alphaUp3 = true;
      }  
    }

    // speedDir picks one of the three cycles; any other value leaves the color uniform as it was
    // last set.
    if (this.speedDir[cluster] == 0)
    {
      GLES20.glUniform4f(mColorHandler, 1.0f, 1.0f, 1.0f, this.alphaOrigo1);
    }  
    else if (this.speedDir[cluster] == 1)
    {
      GLES20.glUniform4f(mColorHandler, 1.0f, 1.0f, 1.0f, this.alphaOrigo2);
    }
    else if (this.speedDir[cluster] == 2)
    {
      GLES20.glUniform4f(mColorHandler, 1.0f, 1.0f, 1.0f, this.alphaOrigo3);
    }

    // Shift 0 uses the cluster's siriusColor, shifts 1–8 force one texture, and any other value,
    // like a siriusColor without a case, keeps the texture already bound.
    switch (SettingsHandlerAFX.shift)
    {
      case 0:
      {
        switch (this.siriusColor[cluster])
        {
          case 3:
          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[47]);
          break;
          case 0:
          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[20]);
          break; 
          case 2:
          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[10]);
          break;
          case 1:
          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[23]);
          break;
        }
      }
      break;
      //SIRIUS
      case 1:
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[20]);
      break;
      case 2:
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[10]);
      break;
      case 3:
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[25]);
      break;
      case 4:            
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[26]);
      break;
      case 5:
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[23]);
      break;
      case 6:          
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[47]);
      break;
      case 7:
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[41]);  //N36
      break;
      case 8:
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[9]);
      break;
    }
  }
  
  // ====================================================================================================================================
  private void drawAllClusters(final float firstClusterZ, final int numberOfClusters)
  {
    // cz2 is the cluster's z, and setAlphas2 fades the cluster by its distance from the camera's
    // cz. Example: cluster 3 with clusterDistance 700 sits at z -2100.
    for(int cluster = 0; cluster < numberOfClusters; cluster++)
    {
      float cz2 = firstClusterZ+((-cluster)*this.clusterDistance);  
      
      // Also refreshes alphaCore, alphaHalo and the center alphas that drawStars and drawSirius
      // use for this cluster.
      final float alpha = setAlphas2(cz2);

      // Clusters faded to zero are not drawn at all, which also covers every cluster past the far
      // plane.
      if(alpha > 0)
      {
        // The model matrix is rebuilt from identity for every cluster because drawEachCluster
        // rotates it in place.
        Matrix.setIdentityM(mModelMatrix, 0); 
        Matrix.translateM(mModelMatrix, 0, this.xPositions[cluster], this.yPositions[cluster], cz2);
        
        // The gyroscope rotation is applied after the translation and before the cluster's own
        // tilt.
        if (GLActivity.enableGyroscope)
        {
          handleGyroscopeRotation(screenOrientation);
        }

        this.drawEachCluster(cluster);
      }
    }
  }
  
  // ====================================================================================================================================
  private void fixMatricesReal()
  {
    // Multiply the view and model matrix. Result is mMVPMatrix. View matrix adjusts position and scale of the model.
    Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);

    // multiply mMVPMatrix with the projection matrix. Result is stored in mMVPMatrix which is passed straight to the shader.
    Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
    // Uploads to the textured-mesh program's matrix uniform, so it only serves the spheres;
    // drawEachCluster uploads the point-sprite matrix itself.
    GLES20.glUniformMatrix4fv( tMVPMatrixHandle, 1, false, mMVPMatrix, 0);
  }
  
  // ====================================================================================================================================
  @SuppressWarnings("boxing")
  private void drawBackgrounds()
  {
    //set all the same stuff
    GLES20.glVertexAttribPointer( this.tTextureCoordinateHandler, 2, GLES20.GL_FLOAT, false, 8, textureBufferB );
    // Texel stride 8 bytes = two floats. Example: a background transparency setting of 25 gives
    // u_Alpha 0.975.
    GLES20.glUniform1f(tAlphaHandler, SettingsHandlerAFX.bgtrance3ds * 0.039f);

    // Each mode binds a texture, attaches a sphere, centers it on the camera, tilts it 90 degrees
    // about x and spins it about y; modes 0, 3, 5 and 6 add a second layer spun by mangle instead
    // of mangle2.
    if(SettingsHandlerAFX.background3ds == 0)
    {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[8]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS2);
      Matrix.setIdentityM(mModelMatrix, 0);
      // Centering on the camera keeps the sphere at the same distance however far cz has traveled.
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle2, 0.0f, 1.0f, 0.0f);

      fixMatricesReal();
      // Both sphere layers draw indicesb.length indices from the same shared index buffer.
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[14]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS);
      Matrix.setIdentityM(mModelMatrix, 0);
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle, 0.0f, 1.0f, 0.0f);

      fixMatricesReal();

      GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);
    }
    else if(SettingsHandlerAFX.background3ds == 1)
    {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[8]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS2);
      Matrix.setIdentityM(mModelMatrix, 0);
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle2, 0.0f, 1.0f, 0.0f);
      fixMatricesReal();
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);
    }
    else if(SettingsHandlerAFX.background3ds == 2)
    {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[14]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS2);
      Matrix.setIdentityM(mModelMatrix, 0);
      // Mode 2 raises the sphere by 10 on y.
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy+10, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle2, 0.0f, 1.0f, 0.0f);
      fixMatricesReal();
      GLES20.glDrawElements( GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);
    }
    else if(SettingsHandlerAFX.background3ds == 3)
    {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[14]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS2);
      Matrix.setIdentityM(mModelMatrix, 0);
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle2, 0.0f, 1.0f, 0.0f);
      fixMatricesReal();
      GLES20.glDrawElements( GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[14]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS);
      Matrix.setIdentityM(mModelMatrix, 0);
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle, 0.0f, 1.0f, 0.0f);
      fixMatricesReal();
      GLES20.glDrawElements( GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);
    }
    else if(SettingsHandlerAFX.background3ds == 4)
    {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[33]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS2);
      Matrix.setIdentityM(mModelMatrix, 0);
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle2, 0.0f, 1.0f, 0.0f);
      fixMatricesReal();
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);
    }
    else if(SettingsHandlerAFX.background3ds == 5)
    {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[14]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS2);
      Matrix.setIdentityM(mModelMatrix, 0);
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle2, 0.0f, 1.0f, 0.0f);
      fixMatricesReal();
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[42]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS);
      Matrix.setIdentityM(mModelMatrix, 0);
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle, 0.0f, 1.0f, 0.0f);
      fixMatricesReal();
      GLES20.glDrawElements( GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);
    }
    else if(SettingsHandlerAFX.background3ds == 6)
    {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[33]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS2);
      Matrix.setIdentityM(mModelMatrix, 0);
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle2, 0.0f, 1.0f, 0.0f);

      fixMatricesReal();
      GLES20.glDrawElements( GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);

      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[42]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS);
      Matrix.setIdentityM(mModelMatrix, 0);
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle, 0.0f, 1.0f, 0.0f);
      fixMatricesReal();
      GLES20.glDrawElements( GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);
    }
    else if(SettingsHandlerAFX.background3ds == 7)
    {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureDataHandler[11]);
      GLES20.glVertexAttribPointer(tPositionHandlerReal, 3, GLES20.GL_FLOAT, false, 12, vertexBufferBS2);
      Matrix.setIdentityM(mModelMatrix, 0);
      Matrix.translateM(mModelMatrix, 0, this.cx, this.cy, this.cz);
      if (GLActivity.enableGyroscope)
      {
        handleGyroscopeRotation(screenOrientation);
      }
      Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0.0f, 0.0f);
      Matrix.rotateM(mModelMatrix, 0, this.mangle2, 0.0f, 1.0f, 0.0f);
      fixMatricesReal();
      GLES20.glDrawElements( GLES20.GL_TRIANGLES, this.indicesb.length, GLES20.GL_UNSIGNED_SHORT, this.indiceBufferB);
    }
  }
  
  // ====================================================================================================================================
  private FloatBuffer createSphereBackground(float r, int random)
  {
    // Passes the same vertices2 and 20 that TheLibrary.createIndices gets below, which keeps the
    // index table in step with the vertex layout.
    SphereSmooth sphereBt = new SphereSmooth(this.vertices2, 20, r, 6);

    // Plain or detailed texture mapping
    if (random == 0)
    {
      // The random argument picks plain or detailed texture mapping; initialize passes 0 for both
      // spheres.
      sphereBt.create();
    }
    else
    {
      sphereBt.createDetailedTexture();
    }

    final float[] verticesb = sphereBt.getVertices();
    float[] ba = sphereBt.getTexels();

    // The vertex buffer.
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(verticesb.length * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    final FloatBuffer sphereVertexBuffer = byteBuffer.asFloatBuffer();        
    sphereVertexBuffer.put(verticesb);
    ((Buffer) sphereVertexBuffer).position(0);

    // initialize the texture buffer
    ByteBuffer byteBufa = ByteBuffer.allocateDirect(ba.length * 4);
    byteBufa.order(ByteOrder.nativeOrder());
    // Replaces the shared texel buffer, so the last call decides the texels both spheres use.
    this.textureBufferB = byteBufa.asFloatBuffer();
    this.textureBufferB.put(ba);
    ((Buffer) this.textureBufferB).position(0);

    //Shape indices
    this.indicesb = TheLibrary.createIndices(vertices2, 20);
    // Two bytes per short index, native byte order.
    ByteBuffer indicesbBuffer = ByteBuffer.allocateDirect(indicesb.length * 2);
    indicesbBuffer.order(ByteOrder.nativeOrder());
    indiceBufferB = indicesbBuffer.asShortBuffer();
    indiceBufferB.put(indicesb);
    ((Buffer) indiceBufferB).position(0);
    // Only the vertex buffer is returned; indices and texels go to fields.
    return sphereVertexBuffer; 
  }

  // ====================================================================================================================================
  public void toastInGUIThread(final int id)
  {
    // Shows nothing unless MainMenuActivity.type is 1; then context must be an Activity for the
    // cast, and runOnUiThread shows the toast on that Activity's UI thread whatever thread calls
    // this.
    if (MainMenuActivity.type == 1)
    {
      ((Activity)this.context).runOnUiThread(new Runnable() 
      {
        @Override
        public void run()
        {
          Toast.makeText(Stars_Journey_GL2.this.context,  id, Toast.LENGTH_LONG).show();
        }
      });
    }
  }
}
