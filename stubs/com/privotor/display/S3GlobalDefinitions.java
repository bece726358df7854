package com.privotor.display;

import android.os.Handler;
import android.os.Looper;

import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import math.geom2d.Point2D;

/**
 * Stand-in for the native 3D renderer (the JNI library behind com.privotor.display), which these
 * machines lack. Every entry point that was native is a plain Java method here: it returns at once,
 * keeps the state that can be read back (night view, car position, scene state, camera) and
 * delivers the callbacks that the renderer makes into the app the way JNI does, as static calls on
 * {@link #CALLBACK_CLASS} on the main thread:
 * <ul>
 * <li>onShowVisuals(ENABLE) starts the scene: onStaticSceneInitialization() and then onJCBReady()
 * follow. onQuit() ends it.</li>
 * <li>onReceiveCarCoords places the car; while areas drawn with onDrawArea lie under it,
 * onJCBLineAreasCallback(line, areaValues, areaIds) reports the value and index of each, "-1" where
 * there is none. Boundary (FIELD_ID) and obstacle (OBSTACLE_ID) areas carry no value.</li>
 * <li>With section control on (onSetSectionControl), the sections of WIDE_TRACTOR_FOLLOW_LINE (their
 * widths in millimetres from onAddFollowLine, left to right) cover the ground they pass over while
 * the car's line state is VISIBLE and onSetFollowLineSegments has them on. Whenever it changes,
 * on3DOverlapDetectState reports one character per section: '0' where the section's middle is over
 * ground covered before, '1' elsewhere.</li>
 * </ul>
 */
public class S3GlobalDefinitions {
	/**
	 * Definitions are used to describe the some kind of state.
	 */
	public static int ENABLE = 1; // you can use ENABLE/DISABLE or VISIBLE/INVISIBLE
	public static int VISIBLE = 1;
	public static int DISABLE = 0;
	public static int INVISIBLE = 0;
	
	/**
	 * These are compile-time constants, so callers get the values copied in when they are
	 * compiled. Changing a value here means recompiling every class that uses it.
	 */
	public final static int FINALIZE_PATH_RELOADING = 1;
	public final static int NOT_FINALIZE_PATH_RELOADING = 0;
	
	/**
	 * The values 0 to 3 must stay distinct. An int field that was never assigned reads 0 and so
	 * counts as MODE_RALNOVIK.
	 */
	public final static int MODE_RALNOVIK = 0;
	public final static int MODE_BPL = 1;
	public final static int MODE_PRO = 2;
	public final static int MODE_BOGABLLE = 3;
	
	/**
	 * The values are ordinals 0, 1 and 2, not percentages. OVERLAP_MODE_50_PERCENT is 1, not 50.
	 */
	public final static int OVERLAP_MODE_0_PERCENT = 0;
	public final static int OVERLAP_MODE_50_PERCENT = 1;
	public final static int OVERLAP_MODE_100_PERCENT = 2;
	
	/**
	 * Float literals widened to double are not exact. -0.4f becomes about -0.4000000059604645, so
	 * comparing with the double literal -0.4 using == is false. Compare against these constants,
	 * not retyped literals.
	 */
	public final static double OBSTACLE_ID = -0.4f;
	public final static double FIELD_ID = -0.5f;
	
	/**
	 * REF_C_FLAG is 3, after PAUSE_FLAG at 2, so the values do not follow the letter order. Keep
	 * the numbers as they are rather than renumbering by name.
	 */
	public final static int REF_A_FLAG = 0;
	public final static int REF_B_FLAG = 1;
	public final static int PAUSE_FLAG = 2;
	public final static int REF_C_FLAG = 3;
	public final static int X_FLAG = 4;

	/**
	 * This is not final, and drawTestPath reads it on every call. The float literal widens to
	 * about 0.550000011920929.
	 */
	public static double HEIGHT_NAVIGATION_LINE = 0.55f;
	
	/**
	 * The minimum must stay below the maximum. As the values stand, the heights run from
	 * BOUNDARY_HEIGHT 0.4 and OBSTACLE_HEIGHT 0.41, through this range of 0.44 to 0.52, up to
	 * HEIGHT_NAVIGATION_LINE 0.55.
	 */
	public final static double PRESCRIPTION_MAP_HEIGHT_MIN = 0.44f;
	public final static double PRESCRIPTION_MAP_HEIGHT_MAX = 0.52f;
	
	public static double HEIGHT_ARROW_MODELL_CONV = -0.2;
	public final static double OBSTACLE_HEIGHT = 0.41f;
	public final static double BOUNDARY_HEIGHT = 0.4f;

	
	public static double HEIGHT_NAVIGATION_HELPER_LINE_VERT = 0.2;
	/**
	 * drawTestPath passes this value unchanged as the line height argument of onSetNavigationLine.
	 */
	public static double HEIGHT_NAVIGATION_LINE_VERT = 0.15;
	
	public static double HEIGHT_OFFSET = -0.35;
	
	
	/**
	 * DIMENSION_3D is 0, so an int field that was never assigned reads as 3D.
	 */
	public final static int DIMENSION_3D = 0;
	public final static int DIMENSION_2D = 1;
	
    
    /**
     * if bUseGLES2 false, use GLES 1.1
     */
    public static boolean bUseGLES2 = true;  

    
	public static String sApplicationName = "";
	public static String sPackageName = "";
		
	
	/**
     * Models
     */
    public static String TRACTOR_MODEL = "Model_Tractor_Body";
    public static String TRAILER_MODEL = "Trailer";
    public static String HARVESTER_MODEL = "Model_Combine_Lexion530MG";
    public static String TRACTOR_MODEL_W_SPRAYER = "Model_Tractor_Puma";
    public static String FLAG_MODEL = "Model_Flag";
    public static String FLAG = "Flag";
    
    /**
     * Follow lines
     */
    public static String NARROW_TRACTOR_FOLLOW_LINE = "FLBlue";
    public static String WIDE_TRACTOR_FOLLOW_LINE = "FLGreen";
    public static String WIDE_TRACTOR_FOLLOW_LINE_OVERLAP = "FLGreen_Overlap";
    /**
     * Unlike the other heights, this one is held as a String. Parse it before using it in any
     * calculation.
     */
    public static String LINE_INDEX_HEIGHT = "0.37";
    public static String ARROW_MODELL_CONV = "Model_ArrowConv";
    
    
	public static int iNativeScreenOrientation = 0;

	/*
	 * Stand-in state.
	 */
	/**
	 * The class whose static methods the renderer calls back.
	 */
	public static final String CALLBACK_CLASS = "hu.ralnovik.activities.NavigationActivity";
	/**
	 * True from onShowVisuals(ENABLE) until onQuit.
	 */
	public static boolean sceneReady = false;
	/**
	 * Flipped by onChangeDayNight; false is the day view.
	 */
	public static boolean nightMode = false;
	/**
	 * The car as last placed by onReceiveCarCoords, and how many times it was placed.
	 */
	public static double carX = 0;
	public static double carY = 0;
	public static double carHeading = 0;
	public static int carCoordsCount = 0;
	/**
	 * The camera chosen by onChangeCameraTo.
	 */
	public static int cameraMode = 0;

	/**
	 * An area drawn by onDrawArea: its value and index, and its outline in meters.
	 */
	static class Area {
		final double value;
		final long index;
		final List<Point2D> outline;

		Area(double value, long index, List<Point2D> outline) {
			this.value = value;
			this.index = index;
			this.outline = outline;
		}

		/**
		 * Even-odd test, so the winding of the outline does not matter.
		 */
		boolean contains(double x, double y) {
			boolean inside = false;
			for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
				Point2D a = outline.get(i);
				Point2D b = outline.get(j);
				if ((a.y() > y) != (b.y() > y) && x < (b.x() - a.x()) * (y - a.y()) / (b.y() - a.y()) + a.x()) {
					inside = !inside;
				}
			}
			return inside;
		}
	}

	static final Map<String, Area> areas = new LinkedHashMap<>();

	/**
	 * The sections of the follow line as lateral edges in meters, left positive: section i runs
	 * from sectionEdges[i] down to sectionEdges[i + 1]. Null until the line is added.
	 */
	static double[] sectionEdges = null;
	static boolean sectionControl = false;
	static String sectionsOn = "";
	/**
	 * Covered ground: one quadrilateral per section and car move, with the move's number.
	 */
	static final List<double[]> covered = new ArrayList<>();
	static int moveCount = 0;
	static double lastX = Double.NaN;
	static double lastY = Double.NaN;
	static String lastOverlapState = "";

	/**
	 * Reports the sections over covered ground at (aX, aY), then covers the ground of the move that
	 * ended there. Quads of the move before are left out of the test, since the sections stand on
	 * their end edge.
	 */
	static synchronized void coverGround(double aX, double aY, int aState) {
		double length = Math.hypot(aX - lastX, aY - lastY);
		if (sectionEdges == null || !sectionControl || Double.isNaN(length) || length == 0) {
			lastX = aX;
			lastY = aY;
			return;
		}
		// left of the direction of travel
		double nx = -(aY - lastY) / length;
		double ny = (aX - lastX) / length;
		StringBuilder state = new StringBuilder();
		for (int i = 0; i + 1 < sectionEdges.length; i++) {
			double middle = (sectionEdges[i] + sectionEdges[i + 1]) / 2;
			boolean over = false;
			for (double[] quad : covered) {
				if (quad[8] < moveCount - 1 && inside(quad, aX + nx * middle, aY + ny * middle)) {
					over = true;
					break;
				}
			}
			state.append(over ? '0' : '1');
		}
		if (aState == VISIBLE) {
			for (int i = 0; i + 1 < sectionEdges.length; i++) {
				if (i >= sectionsOn.length() || sectionsOn.charAt(i) == '1') {
					double l = sectionEdges[i];
					double r = sectionEdges[i + 1];
					covered.add(new double[]{lastX + nx * l, lastY + ny * l, lastX + nx * r, lastY + ny * r,
							aX + nx * r, aY + ny * r, aX + nx * l, aY + ny * l, moveCount});
				}
			}
		}
		moveCount++;
		lastX = aX;
		lastY = aY;
		if (!state.toString().equals(lastOverlapState)) {
			lastOverlapState = state.toString();
			callBack("on3DOverlapDetectState", new Class<?>[]{String.class}, lastOverlapState);
		}
	}

	/**
	 * Strictly inside the convex quadrilateral, whichever way round its corners run.
	 */
	static boolean inside(double[] quad, double x, double y) {
		int sign = 0;
		for (int i = 0; i < 4; i++) {
			double ax = quad[2 * i], ay = quad[2 * i + 1];
			double bx = quad[(2 * i + 2) % 8], by = quad[(2 * i + 3) % 8];
			double cross = (bx - ax) * (y - ay) - (by - ay) * (x - ax);
			int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
			if (s == 0 || (sign != 0 && s != sign)) {
				return false;
			}
			sign = s;
		}
		return true;
	}
	static final Pattern CURVE_POINT = Pattern.compile("x=\"([-0-9.]+)\" z=\"([-0-9.]+)\"");

	/**
	 * Calls a static method of CALLBACK_CLASS on the main thread, as the renderer does through JNI.
	 */
	static void callBack(final String name, final Class<?>[] types, final Object... args) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method method = Class.forName(CALLBACK_CLASS).getMethod(name, types);
					method.invoke(null, args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("renderer callback " + name + " failed", e);
				}
			}
		});
	}

	
	public static void drawTestPath(Point2D aVehicle, Point2D aPointOnSurface, int aLineId)
	{
		// While user settings are not loaded, nothing is drawn and the call is not retried later.
		// A caller must call again once loading has finished.
		if (!UserSettingsSingleton.getInstance().isSettingsLoaded())
			return;
		// Either point being null makes this a silent no-op, because the coordinates below would
		// otherwise be read from null.
		if (aVehicle == null || aPointOnSurface == null)
			return;
		// The native library threw UnsatisfiedLinkError when it was not loaded, and this catch
		// turned the draw into a no-op. The stand-in does not throw.
		try {
			// The line runs from the surface point to the vehicle, with shaping id "1", no texture
			// and an arrow width of 0.05. The arrow height is HEIGHT_NAVIGATION_LINE + 0.15, which
			// is about 0.70 with the defaults. Both heights are mutable statics, so they are read
			// at the moment of the call.
			S3GlobalDefinitions.onSetNavigationLine("1", "", aLineId, aPointOnSurface.getX(),aPointOnSurface.getY(), aVehicle.getX(), aVehicle.getY(), 0.05, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE + 0.15, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
		} catch (UnsatisfiedLinkError e) {
			// native display library not available
		}		
	}
	
    
	/*
	 * JNI entry points
	 */
	
    public static void onSetNavigationLine(String aShapingId, String aTexture, int aLineId, double aFromX, double aFromY, double aToX, double aToY, double anArrowWidth, double anArrowHeight, double aLineHeight) {
    }
    
    public static void onStartCamMove(String aCamId) {
    }
    public static void onStopCamMove(String aCamId) {
    }
    public static void onChangeDayNight() {
        nightMode = !nightMode;
    }
    /**
	 * @param aLineWidth width of the line in meters
	 */
    public static void onSetFollowLineWidth(String aLineId, double aLineWidth) {
    }
    public static void onSetNavigationOffset(double aXOffset, double aYOffset, double aZOffset) {
    }
	public static void onSetReferencePoint(int aLineId, double aX, double aY, double aHeight, String aName) {
    }

    /**
     * Create follow line test entry point.
     * @param aLineWidth with of the line in meters
     * @param aLineHeight height of the line in meters
     */
    public static void onAddFollowLine(String aLineId, int aType, double aWorkingWidthLeft, double aWorkingWidthRight, String aLineModelName, double aLineWidth, double aLineHeight) {
        // aWorkingWidthLeft is in millimetres, and aLineModelName carries the section widths
        // ("3000_3000_0").
        if (WIDE_TRACTOR_FOLLOW_LINE.equals(aLineId)) {
            String[] widths = aLineModelName.split("_");
            double[] edges = new double[widths.length + 1];
            edges[0] = aWorkingWidthLeft / 1000.0;
            for (int i = 0; i < widths.length; i++) {
                edges[i + 1] = edges[i] - Double.parseDouble(widths[i]) / 1000.0;
            }
            synchronized (S3GlobalDefinitions.class) {
                sectionEdges = edges;
            }
        }
    }
    
    /**
     * Create follow line from XML test entry point.
     * 
     * @param aLineId defines the ID of the line
     * @param aLineModelName model file name of the attachment (without extension)
     * @param aProperties defines the details of the line 
     */
    public static void onAddFollowLineXML(String aLineId, String aLineModelName, String aProperties) {
    }
    
    public static void onAddTrailerXML(String aLineId, String aLineModelName, String aFilename) {
    }
    
    public static void onChangeAttachmentXML(String aAttachmentXml) {
    }
    
    
    /**
     * Change the attachment of a line.
     * 
     * @param aHitchPointX		the x position of the hitch point needed for the drawbar
     * @param aHitchPointY		the y position of the hitch point needed for the drawbar
     * @param aModelName		tractor model to chane to the tractor 
     */
    public static void onChangeAttachment(String aLineId, double aHitchPointX, double aHitchPointY, double arturn, String aModelName) {
    }
    /**
     * Note: Set the attchements here
     */
    public static void onSetAttachmentEffects(String aLineId) {
    }
    
    
    /**
     * Re-init test entry point.
     */
    public static void onSetFollowLineReInit(String aLineId, int aType, double aWorkingWidthLeft, double aWorkingWidthRight, String aLineModelName, double aLineWidth, double aLineHeight) {
    }

    /**
     * setRotationSpeedLimit test entry point.
     */
    public static void onSetRotationSpeedLimit(double aSpeedLimit) {
    }

    /**
     * Activate follow line test entry point.
     */
    public static void onSetFollowLineActive(String aLineId) {
    }
    
    /**
     * Deactivate follow line test entry point.
     */
    public static void onSetFollowLineInactive(String aLineId) {
    }
    
    /**
     * Set follow line offset in percentage of its height along its axis.
     * @param aHeight height offset in percent
     * @param aSide side positioning of the line, 0 or 1
     */
    public static void onSetFollowLineOffset(String aLineId, double aHeight, double aSide) {
    }

    public static void onSetFollowLineOffsetZ(String aLineId, double aOffsetZ) {
    }

    public static void onSetFollowLineHeight(String aLineId, double aLineHeight) {
    }
    
    /**
     * Set the follow line collider state.
     * @param aState 1 to enable, 0 to disable collider 
     */
    public static void onSetFollowLineCollider(String aLineId, int aState) {
    }

    /**
     * Set the follow line collision helper color.
     * @param aColor
     */
    public static void onSetFollowLineCollisionColor(String aLineId, int aColor) {
    }

    /**
     * Set follow line collision color depth.
     * @param aDepth positive value for line positioning in up and negative in down direction
     */
    public static void onSetFollowLineCollisionTriHeight(String aLineId, double aDepth) {
    }

    /**
     * Enable line collision chunks test code (tree needed).
     * 
     * @param aState 1 for visible 0 for invisible
     * @param aNumChunks number of latitude chunks
     */
    public static void onSetFollowLineCollisionChunks(String aLineId, int aState, int aNumChunks) {
    }

    /**
     * Set follow line object limit test entry point.
     */
    public static void onSetFollowLineObjectLimit(String aLineId, double aObjectLimit) {
    }

    /**
     * Set follow line distance limit test entry point. This distance is measure in both directions away from the line.
     */
    public static void onSetFollowLineDistanceLimit(String aLineId, double aDistanceLimit) {
    }

    /**
     * Enable follow line collision models for subobjects in the scene to carry on the effekt,
     * which means that a line collision also means a collision of the attached model.
     * @param aState 1 for enabled/visible, 0 for disabled
     */
    public static void onSetFollowLineCollisionDetection(String aLineId, int aState) {
    }
    /**
     * @param aState 1 for enabled/visible, 0 for disabled
     */
    public static void onSetFollowLineDrawOverlap(String aLineId, int aState) {
    }
    
    /**
     * @param aCollisionFrequency cut frequency. the higher the value the more objects are cut
     */
    public static void onSetFollowLineFrequency(String aLineId, double aCollisionFrequency) {
    }

    /**
     * Define height of the pulse on the collider.
     */
    public static void onSetFollowLinePulseHeight(String aLineId, double aHeight) {
    }

    /**
     * Set the frequency in which collider will send coord packets to the application. This is set with FPS.
     */
    public static void onSetCoordFreq(double aCoordFreq) {
    }

    /**
     * Set follow line collision model iteration count for smoother highlighting along the line. 
     * @param aCount
     */
    public static void onSetFollowLineCollisionIterations(String aLineId, int aCount) {
    }

    /**
     * Set a grid with a certain size and colors
     * @param aWidth size in x direction
     * @param aHeight size in z direction
     * @param aSize size of the inner squares
     */
    public static void onCreateGrid(double aWidth, double aHeight, int aSize, int aGridWidth, int aGridHeight, int aPreset) {
    }
    
	public static void onEnableDynamics(int aState) {
    }
    
    /*
     * Test calls
     */
    public static void onDrawPolygon(String aID, String aTexturePath, double aY, int aScaleMode) {
    }
    
    public static void onSetSectionControl(int aColor) {
        sectionControl = aColor == ENABLE;
    }
    
    public static void onDrawCurve(String aID, String aTexturePath, String aVector, double height) {
    }

    public static void onDrawAreaOLD(String aID, String aTexturePath, int scale, int c1, int c2, int c3, int c4) {
    }

    public static void onDrawCurve3(String aID, String aTexturePath, double aWidth, double aHeigth, int aColScale, int aXRepeat, int aYRepeat, int aC4, double aC5) {
    }

    public static void onDrawCurve2(String aID, String aTexturePath, double aHeight, double aLineWidth, int aUseColliderColor, int aAlpha, double aSegmentLength, int aIsArrow) {
    }

    /**
     * draws the section control keeps you calculated height field in place
     * you have to call this method twice at first time to add it all in native
     * and the second is for changing colors or correcting the height
     */
    public static void onDrawCurve4(String aID, String aTexturePath, double aHeight, double aWorkingWidth, int aUseColliderSection, int aAlphaLevel, double aSegmentLength, int aIsArrow) {
    }
    
    public static void onDrawCircle(String aID, double aCenterX, double aCenterY, double aCenterZ, double aRadius) {
    }

    public static void onDeleteNamedObjects(String aNames) {
        synchronized (areas) {
            Iterator<String> names = areas.keySet().iterator();
            while (names.hasNext()) {
                if (names.next().startsWith(aNames)) {
                    names.remove();
                }
            }
        }
    }
    
    public static void onCreateQuad(String aId, String aTexturePath, int aScaleMode, double aOriginX, double aOriginY, double aOriginZ, double aWidth, double aHeight, double aA6, double aA7, double aA8, double aA9) {
    }
    
    public static void onSetCarIntRSpeed(int aSpeed) {
    }
    
    public static void onSetDebugMode(int aMode) {
    }
    
    // Movement effect
    public static void onEnableForcedRotation(int aState) {
    }
    public static void onEnableForcedTranslation(int aState) {
    }
    public static void onSetLookAtSpd(double aSpeed) {
    }
    
    public static void onEnableDynamicShadows(int aState) {
    }
    
    public static void onEnableAINavigation(int aState) {
    }
    
    
    public static void onSetFollowLineAutomaticSegmentation(String aLineId, int aN) {
    }
    
    public static void onSetFollowLineGrouping(String aLineId, double aFactor) {
    }
    
    /**
     * This name is overloaded with the (String, int) version below. JNI can only tell overloaded
     * natives apart by the long symbol name that includes the argument signature, so the native
     * library must export both under those long names. Renaming either one or changing its
     * parameters changes the symbol the library must export.
     */
    public static void onSetFollowLineDetectionMode(int aNumber) {
    }
    
    public static void onSetFollowLineColor(String aLineId, int aColor) {
    }
    
    public static void onSetSegmentPreTime(String aLineId, double aPreTime) {
    }
    
    public static void onSetSegmentationDelayOn(String aLineId, double aPreTime) {
    }
    
    public static void onSetSegmentationDelayOff(String aLineId, double aPreTime) {
    }
    
    public static void onSetFollowLineAutoSegmentation(String aLineId, double aPreTime) {
    }
    
    public static void onSetFollowLineSemiSegmentation(String aLineId, String aState) {
    }
    
    public static void onSetFollowLineSegments(String aLineId, String aState) {
        if (WIDE_TRACTOR_FOLLOW_LINE.equals(aLineId)) {
            sectionsOn = aState;
        }
    }
    
 // load path 
    public static void onLoadPathTest() {
    }
    public static void onLoadPathReset(String aData) {
    }
    public static void onLoadPathCoords(String aLineId, String aColorHex, double aRatio, double aCaltmul, int aHighlightLeft, int aHighlightRight, double aSprayLeft, int aSprayRight) {
    }
    public static void onLoadPathInitialize() {
    }
    public static void onLoadPathFinalize() {
    }
    
    /**
     * This overloads the int-only onSetFollowLineDetectionMode above, so it resolves through the
     * signature-mangled JNI symbol name.
     */
    public static void onSetFollowLineDetectionMode(String aLineId, int aN) {
    }
    
    public static void onSetFollowLineRepeatedAreaQuery(int aN) {
    }

    public static void onSetNamedObjectCollider(String aLineId, int aVisible) {
    }
    public static void onChangeModel(String id, double x, double y, double z, double y1) {
    }
    //changing color for an call: changeModelXML(Object;<attribute1>;<attribute2>....)
    //changing color : changeModelXML(new ColorQuad;<testpath>;id testpath;0;;0.6May;0;155;3;0xffff6c00)
    // id;skip;;amount;gradient;skip,count,gapesize;color
    public static void onChangeModelXML(String aXmldata) {
    }
    
    //Changes the color of all objects, even the linecoordinates
    public static void onChangeTerrainColor(String terrain,String model,String tractor,String line,int terrainA,int modelA,int tractorA,int lineA,int flag) {
    }
    
    //Slidinglines 
    public static void onSwitchLegacyType(String aLineId, int aType, double aWorkingWidthLeft, double aWorkingWidthRight, String aLineModelName, double aLineWidth, double aLineHeight) {
    }
    
    //StayInPlace
    public static void onSetNamedObjectPosition(String aLineId, double anXAxisPosition, double anZAxisPosition, double anYAxisPosition) {
    }
    
    //get the HUD Data of the OSV camera!
    public static void onGetCamDataOSV() {
    }
    /**
     * This has no return value, like onGetCamDataOSV and onGetGPUInfo. Whatever these getters
     * produce is not handed back through this Java call.
     */
    public static void onGetCamDataTop() {
    }
    
    public static void onSetCamDataOSV(double aX, double aY, double aZ) {
    }
    /**
     * The top camera setter takes the same x, y, z order as the OSV one.
     */
    public static void onSetCamDataTop(double aX, double aY, double aZ) {
    }
    
    public static void onSetNamedObjectColor(String aLineId, int r, int b, int g, int a) {
    }
    
    public static void onGetGPUInfo() {
    }
    
    /**
     * Hide/Show HUD
     */
    public static void onSetHUDVisibility(int aVisibility) {
    }
    
    public static void onDrawObjectsOnPath(String aPath, String aModel, String aId, double aFirst, double aDistance, int aMode) {
    }

    public static void onSetNamedObjectRotation(String aLineId, double anXAxisPosition, double anZAxisPosition, double anYAxisPosition, double aRotation) {
    }
    /**
	 * Define the camera
	 */
	public static void onChangeCameraTo(int aTables) {
        cameraMode = aTables;
    }

    public static void onSetNamedObjectVisibility(String aLineId, int aVisibility) {
    }

    public static void onCamSetLockedFollowing(int aState) {
    }
    public static void onCamSetUpperRotation(int aState) {
    }
    public static void onCamZoomIn(int aState) {
    }
    public static void onCamZoomOut(int aState) {
    }
    

    public static void onCamReset() {
    }
    
    public static void onChangeCarArrowHeight(double aHeight) {
    }
    public static void onSetSegmentsColorDemo(int aState) {
    }

    public static void onSetHighlightedLine(String aId, String aTexture, int aHighlighted, double aXOffset, double aHOffset, double aX, double aY, double aXLookAt, double aHLookAt) {
    }

    public static void onSetHelperArrow(int aState, int aDirection, int aRed, int aGreen, int aBlue) {
    }

    public static void onSetLegacyMode(int aMode, int aUseOSGCollider, int aUseDynamicLoadOSG) {
    }

    
    public static void onShowVisuals(int anAction) {
        if (anAction == ENABLE && !sceneReady) {
            sceneReady = true;
            callBack("onStaticSceneInitialization", new Class<?>[0]);
            callBack("onJCBReady", new Class<?>[0]);
        }
    }
    
    public static void onShowDebugStats(int anAction) {
    }
    
    //Setting the Area Color
    public static void onDrawArea(String aID, String aTexturePath, double aCoordinates, long aHeight, double aWidth, int c1, int c2, int c3, int c4, int scale) {
        // aTexturePath carries the CURVE-COORDS outline, aCoordinates the value and aHeight the index.
        List<Point2D> points = new ArrayList<>();
        Matcher matcher = CURVE_POINT.matcher(aTexturePath == null ? "" : aTexturePath);
        while (matcher.find()) {
            points.add(new Point2D(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))));
        }
        synchronized (areas) {
            areas.put(aID, new Area(aCoordinates, aHeight, points));
        }
    }
	
    /**
     * The line index is passed as a String, not as the int aLineId that other entry points use.
     */
    public static void onClearLine(String aLineIndex) {
    }
    public static void onCombineObjectGroup(String aGroupId) {
    }
    public static void onCombineObjectsByName(String objectname, String model, String subobject, int miny, int y_zoom, int y_z, int screenX) {
    }
    public static void onChangeCarColor(int iColor, int iColor2, int iColor3) {
    }

    /**
     * @param polygonId  id of the area (id is used to remove area later)
     * @param texturePath 
     * @param red color of the area (red 0..255)
     * @param green color of the area (green 0..255)
     * @param blue color of the area (blue 0..255)
     */
    public static void onDrawPolygon(String polygonId,  String texturePath, double aHeightOffsetFactor, int aScaleMode, int red, int green, int blue, int alpha) {
    }    

    public static void onDeleteNamedObject(String aNames) {
        synchronized (areas) {
            areas.remove(aNames);
        }
    }
    
    public static void onUploadXML(String XML_Object, String XML_Attribute, int iScaleMode) {
    }

    public static void onUploadXMLFinished() {
    }
    
    public static void onXMLRecording(int iAction, String bPrecision) {
    }	
    public static void onXMLTest(String XML_Attribute) {
    }	
    
    public static void onCreateMarker(String aName) {
    }
    
    /**
     * This returns nothing, even though it pairs with onSetCoordFreq. The value cannot be read
     * back through this method's result.
     */
    public static void onGetCoordFreq() {
    }
    public static void onQuit() {
        sceneReady = false;
        synchronized (S3GlobalDefinitions.class) {
            sectionEdges = null;
            sectionControl = false;
            sectionsOn = "";
            covered.clear();
            moveCount = 0;
            lastX = Double.NaN;
            lastY = Double.NaN;
            lastOverlapState = "";
        }
        synchronized (areas) {
            areas.clear();
        }
    }

    public static void onReceiveCarCoords(double aX, double aY, double aZ, int aState, int aType, double aValue, String aLineId, double aHeight) {
        carX = aX;
        carY = aY;
        carHeading = aValue;
        carCoordsCount++;
        coverGround(aX, aY, aState);

        StringBuilder values = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        synchronized (areas) {
            if (areas.isEmpty()) {
                return;
            }
            for (Area area : areas.values()) {
                if (area.value == FIELD_ID || area.value == OBSTACLE_ID) {
                    continue;
                }
                if (values.length() > 0) {
                    values.append('_');
                    ids.append('_');
                }
                if (area.contains(aX, aY)) {
                    values.append(area.value);
                    ids.append(area.index);
                } else {
                    values.append("-1");
                    ids.append("-1");
                }
            }
        }
        if (values.length() > 0) {
            callBack("onJCBLineAreasCallback", new Class<?>[]{String.class, String.class, String.class},
                    aLineId, values.toString(), ids.toString());
        }
    }
    public static void onReceiveLineCoords(String aLineId, double aX, double aY, double aZ, int aState) {
    }
    public static void onReceiveLineIndexCoords(String aCoords) {
    }

}
