/*
 * Drives an OpenGL analysis view that keeps three things in the scene owned by m_scene: a
 * five-point box outline, five textured grid planes and a draggable three-part arrow strip. Box
 * corners arrive through loadFromJson, which reads corner points, FOV and a rotation matrix,
 * stores camera state in AppState and keeps a separate set of reference corners there. Touch
 * handlers (onAnalyzeDrag, rotateCube, updateDrag) change m_boxCorners or the arrow's two end
 * points, then call refreshView or uploadArrowGeometry to rebuild geometry and reposition overlay
 * views. Projections all pass m_frameBuffer, which exists only after onSurfaceChanged, and
 * requestRefresh defers camera and scene work to the next onDrawFrame.
 */
package com.evrinex.library.scene;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinex.library.AnalyzeActivity;
import com.evrinex.library.AppResources;
import com.evrinex.library.view.ConfigBufferList;
import com.evrinex.library.scene.RenderSurface;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.Logger;
import com.evrinex.library.util.SceneData;
import com.evrinex.library.util.VectorUtils;
import com.evrinex.library.util.timing.FrameTimer;
import com.lannonia.core.ad;
import com.lannonia.core.Transform;
import com.lannonia.core.Model3D;
import com.lannonia.core.as;
import com.lannonia.core.au;
import com.lannonia.core.Point3D;
import com.lannonia.core.ax;
import com.lannonia.core.ay;
import com.lannonia.core.az;
import com.lannonia.core.Scene;
import com.lannonia.core.t;
import com.lannonia.core.y;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the GL renderer callbacks plus two callback interfaces. The one-argument a and b
 * overloads near the end toggle depth writes and blending through the GL10 saved in
 * onSurfaceChanged, so they rely on that method having run.
 */
public class CubeAnalysisRenderer implements GLSurfaceView.Renderer, RenderSurface.SceneCallbacks,y {
	/**
	 * Only sets a flag. onDrawFrame reads it on the GL thread, reapplies camera settings,
	 * refreshes the view and then clears it, so several requests made before one frame collapse
	 * into one refresh.
	 */
	public void requestRefresh()
	{
		m_refreshRequested=true;
	}
	/**
	 * Returns the same frame buffer used for every projection here; it is null until
	 * onSurfaceChanged has run.
	 */
	public com.b.a.n getRenderTarget() {
		return m_frameBuffer;
	}
	final private Scene m_scene;
	private final FrameTimer m_frameTimer;
	final Activity m_activity;
	public CubeAnalysisRenderer(Activity activity, Scene scene, FrameTimer frameTimer)
	{
		m_scene=scene;
		m_frameTimer=frameTimer;
		m_activity=activity;
	}
	/**
	 * The body runs once per renderer, guarded by m_isSceneInitialized, which it sets. Camera
	 * orientation comes from AppState anim A and B when both are set or AppState.ready is true.
	 * Otherwise it is derived from AppState values, and the results are written back as anim A and
	 * B so that applyCameraSettings can reuse them.
	 */
	private void setupCamera(Runnable onComplete)
	{
		{

			// Called on every entry, even when the initialization block below is skipped; 10000f
			// also appears as the far depth in intersectScreenRay and as the cast length in
			// classifyWall.
			m_scene.a(1f, 10000f);
			if (!m_isSceneInitialized) {
				m_scene.c();

				com.b.a.e camera = m_scene.b();

				camera.a(camera.b(10f), camera.b(170f));
				camera.a(4, 10f);
				// Because of the ||, AppState.ready alone is enough to take this path, even when
				// anim A or B is null.
				if ((AppState.getAnimA()!=null&&AppState.getAnimB()!=null)||AppState.ready)
					camera.a(AppState.getAnimA(),AppState.getAnimB());
				else
				{
					// Only indices 1 and 2 of the values array are read, so it needs at least
					// three entries. With no values array the camera keeps its current settings
					// and anim A and B stay unset.
					if (AppState.getValues()!=null){
						Point3D scale=new Point3D();
						scale.b=AppState.getValues()[1];
						scale.d=AppState.getValues()[2];
						camera.a(new Point3D(1,0,0), scale.b);
						camera.a(new Point3D(0,0,1), -scale.d);
						AppState.setAnimA(camera.b());
						AppState.setAnimB(camera.c());
					}
				}
				// Both FOVs are read from AppState, which applyJson fills; if this runs before any
				// JSON is loaded, whatever AppState holds at that moment is used.
				camera.d(camera.a(AppState.horizontalFov));
				camera.c(camera.a(AppState.verticalFov));
				Logger.logError("ANALYZE", "FOV h:"+camera.d()+" v:"+camera.e());
				m_isSceneInitialized = true;
				if (m_boxCorners==null)
				{
					initBoxCorners();
				}
			}

		}
	}
	/**
	 * Default box used when no JSON has been applied. Corners 0 to 3 form a 20 by 17 rectangle,
	 * with b from -10 to 10 and c from -17 to 0, at d 65. Corner 4 is built from corner 0 so the
	 * outline closes. The method writes into the existing array, so m_boxCorners must be non-null.
	 */
	public void initBoxCorners()
	{
		m_boxCorners[0]=new Point3D(-10,-17,65);
		m_boxCorners[1]=new Point3D(10,-17,65);
		m_boxCorners[2]=new Point3D(10,0,65);
		m_boxCorners[3]=new Point3D(-10,0,65);
		m_boxCorners[4]=new Point3D(m_boxCorners[0]);
	}
	/**
	 * Sets up the arrow strip the first time a wall is chosen. It allocates 36 vertex floats (12
	 * vertices of 3) and 24 UV floats, picks one vertical box edge and places m_cornerNear and
	 * m_cornerFar along it. Success is marked by m_wallReady and m_wallSide becoming WallFront. If
	 * either corner fails to project, it returns before that point, so updateDrag calls it again
	 * on the next drag.
	 */
	public void computeWallFrame()
	{
		m_gridVertices=new float[36];
		// UV pairs for 12 vertices, grouped as three quads: near cap, middle and far cap. Entries
		// 12 and 14 are overwritten in updateArrowGeometry to set the middle section's u.
		m_gridUVs=new float[]{
			.5f,0f,
			.5f,.5f,
			1f,0f,

			1f,.5f,
			0f,.5f,
			0f,1f,

			1f,.5f,
			1f,1f,
			0f,0f,

			0f,.5f,
			.5f,0f,
			.5f,.5f

		};
		// Placeholder strip one unit wide with breaks at heights 0, -1, -13 and -14;
		// updateArrowGeometry replaces all twelve points at the end of this method.
		float height=1;
		m_arPoints[0]=new Point3D(-.5f,0,0);
		m_arPoints[1]=new Point3D(.5f,0,0);
		m_arPoints[2]=new Point3D(-.5f,-height,0);
		m_arPoints[3]=new Point3D(.5f,-height,0);
		m_arPoints[4]=new Point3D(-.5f,-height,0);
		m_arPoints[5]=new Point3D(.5f,-height,0);
		m_arPoints[6]=new Point3D(-.5f,-(13*height),0);
		m_arPoints[7]=new Point3D(.5f,-(13*height),0);
		m_arPoints[8]=new Point3D(-.5f,-(13*height),0);
		m_arPoints[9]=new Point3D(.5f,-(13*height),0);
		m_arPoints[10]=new Point3D(-.5f,-(14*height),0);
		m_arPoints[11]=new Point3D(.5f,-(14*height),0);
		// The screen positions of corners 3 and 2 decide which edge is used and whether the start
		// point must be pulled in from below the screen.
		Point3D ori=ad.a(m_scene.b(), m_frameBuffer, m_boxCorners[3]);
		Point3D dst=ad.a(m_scene.b(), m_frameBuffer, m_boxCorners[2]);
		if (dst==null || ori == null)
		{
			return ;
		}
		Point3D p1, p2;
		// The branch uses the right edge (corners 2 and 1) or the left edge (corners 3 and 0)
		// depending on where corner 3 projects.
		if ((ori.b > 0 && dst.b < AppState.getScreenWidth()) || (ori.b < 0))
		{

			// Points where the line from corner 2 to corner 1 meets the planes built at the top
			// (side 1) and bottom (side 2) screen rows, used to limit the arrow to the visible
			// part of the edge.
			p1 = computeEdgePoint(m_boxCorners[2], m_boxCorners[1],1);
			p2 = computeEdgePoint(m_boxCorners[1], m_boxCorners[2],2);

			Point3D lineDir = m_boxCorners[2].f(m_boxCorners[3]).b();
			// Wall normal derived from the corner 3 to corner 2 direction and a (0, 1, 0) vector;
			// updateArrowGeometry and intersectScreenRay both read it.
			m_wallNormal = new Point3D(0, 1, 0).d(lineDir).b();
			lineDir.d(2);

			Point3D startPoint = m_boxCorners[2].f(lineDir);
			// When corner 3 projects past the screen height, the start moves from the box corner
			// to the bottom-row edge point p2, with 5 taken off its b field first.
			if (ori.c>AppState.getScreenHeight()){
				p2.b-=5;
				startPoint=p2.g(lineDir);
			}
			// offsetScale is the smallest of four h() results between the edge corners and their
			// screen-edge points. It is reused when updateDrag moves the arrow to another wall.
			offsetScale=Math.min( Math.min(m_boxCorners[2].h(m_boxCorners[1]), p2.h(p1)),Math.min(m_boxCorners[2].h(p1), m_boxCorners[1].h(p2)));
			// The near and far ends sit at 1% and 100% of offsetScale from the start. With
			// offsetScale 20 they are offset by (0, -0.2, 0) and (0, -20, 0).
			m_cornerNear = startPoint.g(new Point3D(0, -offsetScale * 0.01, 0));
			m_cornerFar = startPoint.g(new Point3D(0, -offsetScale * (1), 0));

		}
		else
		{
			// Same construction on the left edge, using corners 3 and 0. This branch is taken when
			// corner 3 projects at b exactly 0, or at a positive b while corner 2 reaches b at or
			// past the screen width. For example, ori.b -50 takes the first branch, while ori.b
			// 300 with dst.b at width plus 20 comes here.
			p1 = computeEdgePoint(m_boxCorners[3], m_boxCorners[0],1);
			p2 = computeEdgePoint(m_boxCorners[0], m_boxCorners[3],2);

			Point3D lineDir = m_boxCorners[2].f(m_boxCorners[3]).b();
			m_wallNormal = new Point3D(0, 1, 0).d(lineDir).b();
			lineDir.d(2);
			// Unlike the first branch, the start point combines corner 3 with lineDir through g
			// rather than f, and p2 is not shifted before use.
			Point3D startPoint = m_boxCorners[3].g(lineDir);
			if (ori.c>AppState.getScreenHeight()){
				startPoint=p2.g(lineDir);
			}
			offsetScale=Math.min(Math.min(m_boxCorners[3].h(m_boxCorners[0]), p2.h(p1)),Math.min(m_boxCorners[3].h(p1), m_boxCorners[0].h(p2)));
			m_cornerNear = startPoint.g(new Point3D(0, -offsetScale * 0.01, 0));
			m_cornerFar = startPoint.g(new Point3D(0, -offsetScale * (1), 0));
		}
		// Set after the corners exist, because onDrawFrame builds the arrow model as soon as
		// m_wallReady is true.
		m_wallReady=true;
		m_wallSide= WallSide.WallFront;
		updateArrowGeometry();
	}

	/**
	 * Builds a plane from three ad.a results on one screen row: two at the row ends with argument
	 * 1f and one at the left end with 2f. A normal is taken from their differences, and the line
	 * from p1 to p2 is intersected with the plane anchored at the first point combined with the
	 * camera position.
	 */
	private Point3D computeEdgePoint(Point3D p1,Point3D p2,int bboxSide) {
		Point3D eyePos=m_scene.b().a();
		Point3D a=null,b=null,c=null;
		// bboxSide must be 1 (screen row 0) or 2 (row getScreenHeight()). Any other value leaves
		// a, b and c null.
		switch (bboxSide) {
			case 1:
				a=ad.a(m_scene.b(), m_frameBuffer, 0, 0,1f);
				b=ad.a(m_scene.b(), m_frameBuffer, AppState.getScreenWidth(), 0,1f);
				c=ad.a(m_scene.b(), m_frameBuffer, 0,0,2f);
				break;
			case 2:
				a=ad.a(m_scene.b(), m_frameBuffer, 0, AppState.getScreenHeight(),1f);
				b=ad.a(m_scene.b(), m_frameBuffer, AppState.getScreenWidth(),AppState.getScreenHeight(),1f);
				c=ad.a(m_scene.b(), m_frameBuffer, 0, AppState.getScreenHeight(),2f);
				break;
		}
		Point3D normal=b.f(a).d(c.f(a)).b();
		return intersectLine(p1, p2, a.g(eyePos),normal);
	}

	/**
	 * Creates the outline and the four wall lines from scratch and passes each to m_scene.a.
	 * refreshView calls this only while m_frameLines is null; later updates reuse the same
	 * objects.
	 */
	public void rebuildScene()
	{
		buildFrameLines(false);
		m_scene.a(m_frameLines);
		buildWallGrids(false);
		m_scene.a(m_wallLineA);
		m_scene.a(m_wallLineB);
		m_scene.a(m_wallLineC);
		m_scene.a(m_wallLineD);


		notifyActivityUpdated();
	}
	/**
	 * A null json is logged and still passed on. applyJson then falls back to the last JSON it
	 * stored, or does nothing if none was ever stored.
	 */
	public void loadFromJson( JSONObject json)
	{
		

		if (json==null){
			Logger.logError("ANALYZE", "JSON null in cube");
		}
		applyJson(json, 0f);
	}
	/**
	 * Turns camera data and the four back-wall corners into m_boxCorners plus a reference set in
	 * AppState, then sets up the camera and refreshes. AppState FOVs and the camera transform are
	 * set before applyCameraSettings runs, and the reference corners must exist before
	 * refreshView, because the drag and wall code read them.
	 */
	private void applyJson(JSONObject json ,float animationTime)
	{
		if (json==null)
		{
			if (m_lastJson==null) return;
			json=m_lastJson;
		}
		else m_lastJson=json;
		Logger.logError("ANALYZE", "json "+json.toString());

		float	 h_fov		=0,
				v_fov		=0;
		// Missing keys fall back to the given defaults in degrees; values are converted to radians
		// before being passed to SceneData.
		h_fov		=(float) json.optDouble("Horizontal-FOV", 61.927513122558594);
		v_fov		=(float) json.optDouble("Vertical-FOV", 39.597755432128906);
		// Needs a loaded bitmap in AppState. Its pixel size and the frame buffer's d() and e()
		// values feed the FOV fitting, so m_frameBuffer must already exist.
		Bitmap b= AppState.getBitmap();
		float img_w=b.getWidth();
		float img_h=b.getHeight();
		AppState.verticalFov=SceneData.toVerticalFov((float)Math.toRadians(v_fov), img_w, img_h, m_frameBuffer.d(), m_frameBuffer.e(), "1.2");
		AppState.horizontalFov=SceneData.fitHorizontalFov((float)Math.toRadians(v_fov), img_w, img_h, m_frameBuffer.d(), m_frameBuffer.e(), "1.2");
		Logger.logError("ANALYZE", "FOV h:"+h_fov+" v:"+v_fov);
		// Each corner object must be present, because the result of opt is used directly; a
		// missing x, y or z inside it becomes NaN through optDouble.
		JSONObject jpoi=(JSONObject)json.opt("Back-Wall-3D-Bot-Left");
		Point3D lb=    new Point3D((float)jpoi.optDouble("x"), (float)jpoi.optDouble("y"), (float)jpoi.optDouble("z"));

		jpoi=(JSONObject)json.opt("Back-Wall-3D-Bot-Right");
		Point3D rb=    new Point3D((float)jpoi.optDouble("x"), (float)jpoi.optDouble("y"), (float)jpoi.optDouble("z"));

		jpoi=(JSONObject)json.opt("Back-Wall-3D-Top-Right");
		Point3D rt=    new Point3D((float)jpoi.optDouble("x"), (float)jpoi.optDouble("y"), (float)jpoi.optDouble("z"));

		jpoi=(JSONObject)json.opt("Back-Wall-3D-Top-Left");
		Point3D lt=    new Point3D((float)jpoi.optDouble("x"), (float)jpoi.optDouble("y"), (float)jpoi.optDouble("z"));
		// The order is top-left, top-right, bottom-right, bottom-left, then a fifth point built
		// from top-left to close the outline, matching m_boxCorners indices 0 to 4.
		Point3D[] a= new Point3D[]{lt,rt,rb,lb,new Point3D(lt)};
		// The parsed rotation is mirrored, used on a (0, -1, 0) up vector and inverted. A
		// Transform built from the inverse, then passed to d() with 90 degrees in radians, becomes
		// the AppState camera transform.
		Transform rRotation=parseRotation(json);
		rRotation=VectorUtils.mirrorMatrix(rRotation);
		Point3D upVector=new Point3D(0,-1,0);
		upVector.a(rRotation);
		Transform inverseRotation=rRotation.h();
		rRotation= new Transform(inverseRotation);
		rRotation.d(90f*(float)(Math.PI/180));
		AppState.setCameraTransform(rRotation);
		AppState.setVerticalFovDegrees(v_fov);
		float browOffset=VectorUtils.computeAngle(inverseRotation, upVector, true);
		// For each corner: negate b, add 1 to c, then call a(π), b(-browOffset) and d(10), in that
		// order.
		for (Point3D e : a) {
			e.b=-e.b;
			e.c+=1;
			e.a(3.1415927f);
			e.b(-browOffset);
			e.d(10f);
		}
		// Squares the shape up. Afterwards corners 0 and 3 share b and d, corners 1 and 2 share b
		// and d, corners 0 and 1 share c, and corners 2 and 3 share c.
		a[0].b=a[3].b;
		a[0].d=a[3].d;
		a[1].b=a[2].b;
		a[1].d=a[2].d;
		a[1].c=a[0].c;
		a[2].c=a[3].c;
		// Array clone is shallow, so m_boxCorners holds the same point objects as the local array
		// a.
		m_boxCorners=a.clone();

		// analyzedCubeCorners keeps the box as loaded. classifyWall and rotateCube read it as
		// the reference, and nothing in this class writes it after this point.
		AppState.setAnalyzedCubeCorners(new Point3D[5]);
		for (int i = 0; i < AppState.getAnalyzedCubeCorners().length; i++) {
			AppState.getAnalyzedCubeCorners()[i]=new Point3D(m_boxCorners[i]);
		}
		// Builds a further transform chain (h, d at -90 degrees, h, b at -90 degrees, h).
		// SensorManager.remapCoordinateSystem then takes the 16 floats from g() with AXIS_Z and
		// AXIS_MINUS_X and writes into inR.
		Transform turned=inverseRotation.h();
		turned.d(-90f*(float)(Math.PI/180));
		Transform tilted=turned.h();
		tilted.b(-90f*(float)(Math.PI/180));
		Transform remapped=tilted.h();
		float[] inR = new float[16];
		SensorManager.remapCoordinateSystem(remapped.g(), SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, inR);
		float[] currentOrientation = new float[3];
		SensorManager.getOrientation(inR, currentOrientation);
		// Setting ready here makes a later setupCamera apply AppState anim A and B instead of
		// deriving them from AppState values.
		AppState.ready=true;
		// Camera settings are applied on the calling thread before AnalyzeActivity.onCubeLoaded
		// and refreshView see the new box.
		applyCameraSettings();

		((AnalyzeActivity)m_activity).onCubeLoaded();
		refreshView();

	}
	/**
	 * Fills the top-left 3 by 3 block from the nine-entry Rotation-Matrix array, three entries per
	 * row call, and sets row 3 to (0, 0, 0, 1). Missing entries fall back to identity values (1 at
	 * indices 0, 4 and 8, else 0). The array itself must be present.
	 */
	private Transform parseRotation(JSONObject jmatrix)
	{
		Transform retVal;
		JSONArray ja=jmatrix.optJSONArray("Rotation-Matrix");
		retVal=new Transform();
		retVal.a(0,(float)ja.optDouble(0,1),	(float)ja.optDouble(1,0),		(float)ja.optDouble(2,0),	0);
		retVal.a(1,(float)ja.optDouble(3,0),	(float)ja.optDouble(4,1),		(float)ja.optDouble(5,0),	0);
		retVal.a(2,(float)ja.optDouble(6,0),	(float)ja.optDouble(7,0),		(float)ja.optDouble(8,1),	0);
		retVal.a(3,0,0,0,1);
		return retVal;
	}
	/**
	 * Shared color for the outline and all four wall lines.
	 */
	final private au m_gridColor=new au(255, 255, 255);
	private as m_frameLines,m_wallLineA,m_wallLineB,m_wallLineC,m_wallLineD;
	/**
	 * With update false, a new line object is made from the five corners and given 5f. With update
	 * true, the existing object receives the current corners, so refreshView relies on
	 * rebuildScene having created it.
	 */
	private void buildFrameLines(boolean update)
	{
		if (!update)
		{
			if (m_boxCorners==null)
				initBoxCorners();
			m_frameLines=new as(m_boxCorners, m_gridColor);
			m_frameLines.a(5f);
		}
		else m_frameLines.a(m_boxCorners);
	}
	/**
	 * Takes rb and lb each relative to lt through l(), combines them with d() and b(), and returns
	 * that direction. Callers pass corners 0, 1 and 2, so lb is corner 0, rb is corner 1 and lt is
	 * corner 2. onAnalyzeDrag scales the result to push the box.
	 */
	private Point3D projectPoint(Point3D lb,Point3D rb,Point3D lt)
	{
		Point3D vr=new Point3D(rb);
		vr.l(lt);
		Point3D vu=new Point3D(lb);
		vu.l(lt);
		vr=vr.d(vu).b();
		return vr;
	}
	/**
	 * Clears m_wallReady first so onDrawFrame stops rebuilding the arrow, then passes the model to
	 * m_scene.a and drops it. Any exception is discarded, so this never throws.
	 */
	public void releaseRenderer()
	{
		try {
		m_wallReady=false;
		m_scene.a(m_model);
		m_model = null;
		} catch (Exception e) {
		}
	}
	/**
	 * Pairs of one box corner and its offset copy, set by buildWallGrids; getAnalysisPoints reads
	 * C and D, so it needs buildWallGrids to have run.
	 */
	Point3D[] wallPointsA,wallPointsB,wallPointsC,wallPointsD;
	/**
	 * Builds the arrow model only while m_model is null. The texture is decoded only when tc.a
	 * reports scale_arrows absent, and the lock on tc keeps two callers from loading it at once.
	 * Needs computeWallFrame to have allocated m_gridVertices and m_gridUVs.
	 */
	public void ensureArrowModel()
	{
		if (m_model == null)
		{
			az tc= az.a();
			synchronized (tc) {
				if (!tc.a("scale_arrows"))
				{

					InputStream is=m_activity.getResources().openRawResource(AppResources.DrawableResources.scale_arrows);
					Bitmap bmp= BitmapFactory.decodeStream(is);
					try { is.close(); } catch (IOException e) { }
					ax t= this.createTexture(tc, bmp);

					tc.a("scale_arrows", t);
				}
			}
			float vertices[] = m_gridVertices;
			float uvs[] = m_gridUVs;
			// Six triangles over the 12 vertices; vertices 0 to 3, 4 to 7 and 8 to 11 each form
			// one quad.
			int[] indices = new int[]{

					0,1,2,
					1,3,2,

					4,5,6,
					5,7,6,

					8,9,10,
					9,11,10
			};
			m_model = new Model3D(vertices, uvs, indices, tc.b("scale_arrows"));
			m_model.a(this);
			m_model.b(0);
			m_model.a(new au(150,150,150));
			m_model.a(1);
			m_model.a(true, false);
			m_scene.b(m_model);
			uploadArrowGeometry();
		}

	}
	/**
	 * Rebuilds all 12 arrow vertices from m_cornerNear, m_cornerFar and m_wallNormal. There are
	 * two at the near end, two repeated pairs at nl, two repeated pairs at fr and two at the far
	 * end. The middle pairs are repeated so the caps and the middle section can carry separate
	 * UVs.
	 */
	public void updateArrowGeometry()
	{

		Point3D span=m_cornerFar.f(m_cornerNear);
		float eyedist=0;
		Point3D center=m_cornerNear.g(m_cornerFar);
		center.d(.5f);
		eyedist=center.d;
		// scale follows the d component of the midpoint of the two ends. For |d| 5 it is 0.5; at
		// |d| 10 both rules give 1; at |d| 100 it is log10(100) = 2.
		float scale=1;
		// near walls scale linearly, far walls logarithmically
		if (Math.abs(eyedist)<=10)
		{
			scale=(Math.abs(eyedist)/10f)*scale;
		}
		else
		{
			scale=(float) (scale*Math.log10(Math.abs(eyedist)));
		}

		// dirArrow is scaled by scale/2 and flipped, and upLocal is its negation, so each end gets
		// one vertex on either side.
		Point3D dirArrow=span.d(m_wallNormal).b();
		dirArrow.d(scale / 2);
		dirArrow.d(-1);
		// dirFromFarup is scaled by scale and combined with each end point to place nl and fr, the
		// inner edges of the two caps.
		Point3D dirFromFarup=m_cornerFar.f(m_cornerNear).b();
		dirFromFarup.d(scale);
		Point3D nl=m_cornerNear.g(dirFromFarup);
		Point3D fr=m_cornerFar.f(dirFromFarup);
		Point3D upLocal=new Point3D(dirArrow);
		upLocal.d(-1);
		Point3D l1=m_cornerNear.g(dirArrow);
		Point3D l2=m_cornerNear.g(upLocal);
		Point3D r1=m_cornerFar.g(dirArrow);
		Point3D r2=m_cornerFar.g(upLocal);

		Point3D t1=nl.g(dirArrow);
		Point3D t2=nl.g(upLocal);
		Point3D b1=fr.g(dirArrow);
		Point3D b2=fr.g(upLocal);

		m_gridVertices[0]=l1.b;
		m_gridVertices[1]=l1.c;
		m_gridVertices[2]=l1.d;

		m_gridVertices[3]=l2.b;
		m_gridVertices[4]=l2.c;
		m_gridVertices[5]=l2.d;

		m_gridVertices[6]=t1.b;
		m_gridVertices[7]=t1.c;
		m_gridVertices[8]=t1.d;

		m_gridVertices[9]=t2.b;
		m_gridVertices[10]=t2.c;
		m_gridVertices[11]=t2.d;

		m_gridVertices[12]=t1.b;
		m_gridVertices[13]=t1.c;
		m_gridVertices[14]=t1.d;

		m_gridVertices[15]=t2.b;
		m_gridVertices[16]=t2.c;
		m_gridVertices[17]=t2.d;

		m_gridVertices[18]=b1.b;
		m_gridVertices[19]=b1.c;
		m_gridVertices[20]=b1.d;

		m_gridVertices[21]=b2.b;
		m_gridVertices[22]=b2.c;
		m_gridVertices[23]=b2.d;

		m_gridVertices[24]=b1.b;
		m_gridVertices[25]=b1.c;
		m_gridVertices[26]=b1.d;

		m_gridVertices[27]=b2.b;
		m_gridVertices[28]=b2.c;
		m_gridVertices[29]=b2.d;

		m_gridVertices[30]=r1.b;
		m_gridVertices[31]=r1.c;
		m_gridVertices[32]=r1.d;

		m_gridVertices[33]=r2.b;
		m_gridVertices[34]=r2.c;
		m_gridVertices[35]=r2.d;

		// Only the u of two middle vertices changes: the h() span from nl to fr divided by twice
		// scale. A span of 8 with scale 2 gives u 2.
		m_gridUVs[12]=m_gridUVs[14]=nl.h(fr)/(scale * 2);
		// m_arPoints holds the same coordinates as points; uploadArrowGeometry sends them to the
		// model and positionLabel averages them.
		m_arPoints[0]=new Point3D(m_gridVertices[0],m_gridVertices[1],m_gridVertices[2]);
		m_arPoints[1]=new Point3D(m_gridVertices[3],m_gridVertices[4],m_gridVertices[5]);
		m_arPoints[2]=new Point3D(m_gridVertices[6],m_gridVertices[7],m_gridVertices[8]);
		m_arPoints[3]=new Point3D(m_gridVertices[9],m_gridVertices[10],m_gridVertices[11]);
		m_arPoints[4]=new Point3D(m_gridVertices[12],m_gridVertices[13],m_gridVertices[14]);
		m_arPoints[5]=new Point3D(m_gridVertices[15],m_gridVertices[16],m_gridVertices[17]);
		m_arPoints[6]=new Point3D(m_gridVertices[18],m_gridVertices[19],m_gridVertices[20]);
		m_arPoints[7]=new Point3D(m_gridVertices[21],m_gridVertices[22],m_gridVertices[23]);
		m_arPoints[8]=new Point3D(m_gridVertices[24],m_gridVertices[25],m_gridVertices[26]);
		m_arPoints[9]=new Point3D(m_gridVertices[27],m_gridVertices[28],m_gridVertices[29]);
		m_arPoints[10]=new Point3D(m_gridVertices[30],m_gridVertices[31],m_gridVertices[32]);
		m_arPoints[11]=new Point3D(m_gridVertices[33],m_gridVertices[34],m_gridVertices[35]);
	}
	/**
	 * Recomputes geometry, rebuilds ay entries 2 and 3 from UV floats 8 to 15 (the middle quad
	 * whose u was just updated) and pushes m_arPoints through a ConfigBufferList. Exceptions are
	 * printed and swallowed, which leaves the model with whatever was applied before the failure.
	 */
	private void uploadArrowGeometry()
	{
		try {
			updateArrowGeometry();
		ay confBUV;
		confBUV = new ay(m_model.v().a(2), m_gridUVs[8], m_gridUVs[9], m_gridUVs[10], m_gridUVs[11],m_gridUVs[12],m_gridUVs[13]);
		m_model.v().a(2, confBUV);
		confBUV = new ay(m_model.v().a(3), m_gridUVs[10], m_gridUVs[11], m_gridUVs[14], m_gridUVs[15],m_gridUVs[12],m_gridUVs[13]);
		m_model.v().a(3, confBUV);

		ConfigBufferList buf = new ConfigBufferList();
		buf.setBuffers(new Point3D[]{
				m_arPoints[0],
				m_arPoints[1],
				m_arPoints[2],
				m_arPoints[3],
				m_arPoints[4],
				m_arPoints[5],
				m_arPoints[6],
				m_arPoints[7],
				m_arPoints[8],
				m_arPoints[9],
				m_arPoints[10],
				m_arPoints[11]});
		m_model.u().a(buf, true);
		m_model.u().a();
		m_model.u().b();
		m_model.e();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * out comes from the corner 3 to corner 2 and corner 3 to corner 0 directions, scaled by 200,
	 * and is added to copies of corners 0 to 3 to give a second set of four points. The front grid
	 * is built before the copies move; the other four grids join box corners to the moved copies.
	 */
	private void buildWallGrids(boolean update)
	{
		// Locals named Model3D and ad shadow the class names, so neither class can be named
		// directly for the rest of this method.
		Point3D Model3D=new Point3D(m_boxCorners[2]);
		Model3D.l(m_boxCorners[3]);
		Point3D ad=new Point3D(m_boxCorners[0]);
		ad.l(m_boxCorners[3]);
		Point3D out=Model3D.d(ad).b();
		out.d(200);



		// The local names do not follow the corners' roles: rb holds corner 2, rt corner 3, lt
		// corner 0 and lb corner 1.
		Point3D rb=new Point3D(m_boxCorners[2]);
		Point3D rt=new Point3D(m_boxCorners[3]);
		Point3D lt=new Point3D(m_boxCorners[0]);
		Point3D lb=new Point3D(m_boxCorners[1]);
		m_frontGrid =buildGridModel(lt,lb,rb,rt,m_frontGrid);
		rb.k(out);
		rt.k(out);
		lb.k(out);
		lt.k(out);
		m_ceilingGrid =buildGridModel(lb, m_boxCorners[1], m_boxCorners[0], lt, m_ceilingGrid);
		m_rightGrid =buildGridModel(m_boxCorners[1], lb, rb, m_boxCorners[2], m_rightGrid);
		m_floorGrid =buildGridModel(m_boxCorners[3], m_boxCorners[2], rb, rt, m_floorGrid);
		m_leftGrid =buildGridModel(lt,m_boxCorners[0], m_boxCorners[3], rt, m_leftGrid);
		// Each pair links a box corner to its moved copy. With update true and the line objects
		// existing, those objects receive the new pairs.
		Point3D[] la=new Point3D[]{m_boxCorners[0], lt};
		Point3D[] ll=new Point3D[]{m_boxCorners[1], lb};
		Point3D[] lr=new Point3D[]{m_boxCorners[2], rb};
		Point3D[] lra=new Point3D[]{m_boxCorners[3], rt};
		wallPointsA=la;
		wallPointsB=ll;
		wallPointsC=lr;
		wallPointsD=lra;
		if (!update || m_wallLineA ==null)
		{
			m_wallLineA =new as(la, m_gridColor);
			m_wallLineB =new as(ll, m_gridColor);
			m_wallLineC =new as(lr, m_gridColor);
			m_wallLineD =new as(lra, m_gridColor);
			m_wallLineA.a(5f);
			m_wallLineB.a(5f);
			m_wallLineC.a(5f);
			m_wallLineD.a(5f);
		}
		else
		{
			m_wallLineA.a(la);
			m_wallLineB.a(ll);
			m_wallLineC.a(lr);
			m_wallLineD.a(lra);
		}
	}
	
	/**
	 * Builds or updates one textured quad, with u and v set to one per 10 units of h(); an edge of
	 * 35 gives 3.5. A model is created and passed to m_scene.b only when previous is null. Every
	 * call rewrites both face UV entries and the vertex buffer, so callers must store the returned
	 * model back.
	 */
	private Model3D buildGridModel(Point3D lt,Point3D lb,Point3D rb,Point3D rt,Model3D previous)
	{
		float u=lt.h(lb)/10.0f;
		float v= lt.h(rt)/10.0f;
		if (previous==null)
		{
					az tc= az.a();
					synchronized (tc) {
						if (!tc.a("wall_grid"))
						{

							InputStream is=m_activity.getResources().openRawResource(AppResources.DrawableResources.wall_grid);
							Bitmap bmp= BitmapFactory.decodeStream(is);
							try { is.close(); } catch (IOException e) { }
							ax t = createTexture(tc, bmp);

							tc.a("wall_grid", t);
						}
					}
					float vertices[] = new float[]{
							lt.b,lt.c,lt.d,
							lb.b,lb.c,lb.d,
							rb.b,rb.c,rb.d,
							rt.b,rt.c,rt.d
							};
					// Triangles 0-3-2 and 0-2-1 cover the quad lt, lb, rb, rt.
					int[] indices=new int[]{
							0,3,2,
							0,2,1
					};
					float uvs[] = new float[]{
							0, 0,
							u, 0,
							u,v,
							0,v
					};
					previous = new Model3D(vertices, uvs, indices, tc.b("wall_grid"));
					previous.a(this);
					previous.a(1);
					previous.a(true, false);
					m_scene.b(previous);
		}
		ay confBUV;
		confBUV = new ay(previous.v().a(0), 0, 0, 0, v,u,v);
		previous.v().a(0, confBUV);
		confBUV = new ay(previous.v().a(1), 0, 0, u, v,u,0);
		previous.v().a(1, confBUV);
		ConfigBufferList buf = new ConfigBufferList();
		buf.setBuffers(new Point3D[]{lt,lb,rb,rt});
		previous.u().a(buf, true);
		previous.u().a();
		previous.u().b();
		previous.e();
		return previous;
	}
	/**
	 * Wraps the bitmap in a new ax with the same settings for every texture made here; callers
	 * register it under their own key.
	 */
	private ax createTexture(az tc, Bitmap bmp) {
		ax t=new ax(bmp,true);
		t.c(true);

		t.a();
		t.a(true);
		return t;
	}
	
	/**
	 * Per frame: advance the timer, apply any requested refresh on this GL thread, build the arrow
	 * model once the wall is ready, then clear, render and finish the frame buffer. Nothing is
	 * drawn until onSurfaceChanged has created m_frameBuffer.
	 */
	@Override
	public void onDrawFrame(GL10 unused) {
		try {
			m_frameTimer.tick();
			m_frameTimer.update();
			if (m_refreshRequested)
			{
				this.applyCameraSettings();
				this.refreshView();
				m_refreshRequested=false;
			}
			if (m_wallReady)
			ensureArrowModel();
						
			if (m_frameBuffer != null) {
                m_frameBuffer.a(m_clearColor);

                if (m_scene != null)
                {
                	m_scene.a(m_frameBuffer);
                	m_scene.b(m_frameBuffer);
                }
                m_frameBuffer.g();
            }




        } catch (OutOfMemoryError e) {
			// Running out of memory ends the activity with result code 77; any other exception is
			// printed and the next frame runs normally.
			m_activity.setResult(77);
			m_activity.finish();

        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	private Point3D midpoint(Point3D p1,Point3D p2){
		return addScaled(p1, p2,.5f);
	}
	/**
	 * midpoint passes 0.5, so the result is the k() combination of p1 and p2 scaled by one half,
	 * built on a new point.
	 */
	private Point3D addScaled(Point3D p1,Point3D p2,float scale){
		Point3D r=new Point3D(p1);
		r.k(p2);
		r.d(scale);
		return r;
	}
	/**
	 * Divides by wc + wt after scaling each input. With the 2 and 1 used in getAnalysisPoints, the
	 * final factor is 1/3. If wc + wt is 0, float division makes that factor infinite.
	 */
	public Point3D weightedAverage(Point3D center_point,Point3D target_vector,float wc,float wt){
		
		Point3D averageVector=new Point3D(center_point);
		Point3D targetVector=new Point3D(target_vector);
		averageVector.d(wc);
		targetVector.d(wt);
		averageVector.k(targetVector);
		averageVector.d(1/(wc+wt));
		return averageVector;
	}
	/**
	 * Screen positions keyed by handle name. c1 to c4 are corners 0 to 3; f1, f2 and fb come from
	 * corners 0 and 3, 1 and 2, and 2 and 3. el and er weight a wall-line start 2 to 1 against
	 * where that line reaches d 0. Entries can be null when projection fails, as callers check.
	 */
	public HashMap<String, Point3D> getAnalysisPoints()
	{
		HashMap<String, Point3D> retVal=new HashMap<String, Point3D>();
		Point3D sp=null;
		sp=ad.a(m_scene.b(), m_frameBuffer, m_boxCorners[0]);
		retVal.put("c1", sp);
		sp=ad.a(m_scene.b(), m_frameBuffer, m_boxCorners[1]);
		retVal.put("c2", sp);
		sp=ad.a(m_scene.b(), m_frameBuffer, m_boxCorners[2]);
		retVal.put("c3", sp);		
		sp=ad.a(m_scene.b(), m_frameBuffer, m_boxCorners[3]);
		retVal.put("c4", sp);
		sp=ad.a(m_scene.b(), m_frameBuffer, midpoint(m_boxCorners[0], m_boxCorners[3]));
		retVal.put("f1", sp);
		sp=ad.a(m_scene.b(), m_frameBuffer, midpoint(m_boxCorners[1], m_boxCorners[2]));
		retVal.put("f2", sp);
		sp=ad.a(m_scene.b(), m_frameBuffer, midpoint(m_boxCorners[2], m_boxCorners[3]));
		retVal.put("fb", sp);
		
		// Wall line D runs from corner 3 to its offset copy; interpolateAtZ with 0 finds where it
		// reaches d 0.
		Point3D el=interpolateAtZ(wallPointsD[0], wallPointsD[1], 0);
		sp=ad.a(m_scene.b(), m_frameBuffer,  weightedAverage(wallPointsD[0], el, 2, 1));
		retVal.put("el", sp);
		
		Point3D er=interpolateAtZ(wallPointsC[0], wallPointsC[1], 0);
		sp=ad.a(m_scene.b(), m_frameBuffer,  weightedAverage(wallPointsC[0], er, 2, 1));
		retVal.put("er", sp);
		
		
		return retVal;
	}
	/**
	 * Index 4 is built from corner 0 and moves with it in the drag handlers, so the outline drawn
	 * from all five points stays closed.
	 */
	public Point3D[] m_boxCorners=new Point3D[5];
	/**
	 * Adds angle to cAngle and turns every corner, including index 4, about a pivot. An empty
	 * panning picks corner 3 if the AppState reference corner 3 projects inside the display, else
	 * corner 2 by the same test, else the origin. "f1" and "f2" pin the pivot to corners 3 and 2;
	 * any other string keeps the origin.
	 */
	public void rotateCube(float angle,String panning) {
		cAngle+=angle;
		Logger.logError("ANALYZE", "cube angle:"+cAngle);
		Point3D axis=new Point3D(0, 0, 0);
		DisplayMetrics dm = new DisplayMetrics();
		m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// The pivot test uses the loaded reference corners in analyzedCubeCorners against the
		// display size. The pivot itself is taken from the current corners.
		if ("".equals(panning)){
			Point3D anchor=ad.a(m_scene.b(), m_frameBuffer, AppState.getAnalyzedCubeCorners()[3]);
			if (anchor!=null&&
				anchor.b>=0&&
				anchor.c>=0&&
				anchor.b<width&&
				anchor.c<height){
				axis=new Point3D(m_boxCorners[3]);
			}
			else{
				Point3D anchor3=ad.a(m_scene.b(), m_frameBuffer, AppState.getAnalyzedCubeCorners()[2]);
				if (anchor3!=null&&
						anchor3.b>=0&&
						anchor3.c>=0&&
						anchor3.b<width&&
						anchor3.c<height){
					axis=new Point3D(m_boxCorners[2]);
				}
				else axis=new Point3D(0, 0, 0);
			}
		}
		else if("f1".equals(panning)&&m_boxCorners[3]!=null)
		{
			axis=new Point3D(m_boxCorners[3]);
		}
		else if("f2".equals(panning)&&m_boxCorners[2]!=null)
		{
			axis=new Point3D(m_boxCorners[2]);
		}
		// Each corner is offset by the negated pivot, passed -angle through b(), then offset back
		// by the pivot.
		Point3D inverted=new Point3D(axis);
		inverted.d(-1);
		for (Point3D e : m_boxCorners) {
			e.k(inverted);
			e.b(-angle);
			e.k(axis);
		}
		refreshView();
	}
	/**
	 * Creates scene objects on first use, then updates lines and grids, refreshes the overlay,
	 * posts ResetAnalyzeRunnable and rechecks all four step hints. Runs on the caller's thread;
	 * only the reset and the hints are posted to the UI thread.
	 */
	public void refreshView()
	{
		if (m_frameLines==null)
			rebuildScene();
		buildFrameLines(true);
		buildWallGrids(true);
		notifyActivityUpdated();
		m_activity.runOnUiThread(new ResetAnalyzeRunnable(this));
		runStepCallback(1);
		runStepCallback(2);
		runStepCallback(3);

		runStepCallback(4);
	}

	/**
	 * An endpoint whose d already equals z is returned as is, p1 checked first. Otherwise b is
	 * interpolated linearly in d and p1's c is kept: p1 (b 0, d -10), p2 (b 10, d 10) and z 0 give
	 * deltam 20, delta 10, relz 10, resx 5. Equal d at both ends gives deltam 0 and the origin
	 * point.
	 */
	private Point3D interpolateAtZ(Point3D p1, Point3D p2, float z) {
		if (p1.d != z)
		{
			if (p2.d!=z)
			{
				float deltam=p2.d-p1.d;
				float delta=p2.b-p1.b;
				if (deltam!=0){

					float relz=(z-p1.d);
					float resx=delta*relz/deltam;
					resx+=p1.b;
					return new Point3D(resx, p1.c, z);
				}
				else
				{
					return new Point3D(0,0,0);
				}
			}
			return p2;
		}
		return p1;
	}
	/**
	 * Unprojects the screen point, truncated to int, at depths 10 and 10000, combines each with
	 * the camera position through g, and intersects that line with the given plane.
	 */
	private Point3D intersectScreenRay(float x,float y,Point3D planePoint,Point3D planeNormal){

		Point3D head=m_scene.b().a();
		Point3D near=ad.a(m_scene.b(), m_frameBuffer, (int)x, (int)y,10f);
		Point3D far=ad.a(m_scene.b(), m_frameBuffer, (int)x, (int)y,10000f);
		near=near.g(head);
		far=far.g(head);

		if (far!=null&&near!=null){
			return intersectLine(near, far, planePoint, planeNormal);
		}
		return null;
	}
	private final float epsilon=.1f;
	/**
	 * Compares the e() of the line direction and the normal with epsilon 0.1. Below it, farUp is
	 * returned if the second e() test is also under 0.1, otherwise the origin point. Above it, t
	 * is the ratio of the two e() results, and farUp combined with the direction scaled by t is
	 * returned.
	 */
	private  Point3D intersectLine(Point3D farUp,Point3D nearDown,Point3D planePoint,Point3D planeNormal){
		Point3D lineDir=nearDown.f(farUp).b();
		if (Math.abs(lineDir.e(planeNormal))<epsilon){
			if ( Math.abs(
					(planeNormal.e(farUp.f(planePoint)))
					)<epsilon)
				return farUp;
		}
		else
		{
			float t = (planePoint.f( farUp)).e(planeNormal) / lineDir.e(planeNormal);
			lineDir.d(t);
		 return	 farUp.g(lineDir);
		}
		return new Point3D(0,0,0);
	}
	/**
	 * Places one overlay view by its tag, centered on the view's own size: top at the far end's
	 * screen point, bottom at the near end's, middle at their midpoint. Before Honeycomb it uses
	 * layout margins and no rotation. Later versions set X and Y and rotate the view and labelView
	 * along the arrow. Exceptions are printed and ignored.
	 */
	@SuppressLint("NewApi")
	public void positionLabel(View label)
	{
		
		try {
			
	
			Point3D a=new Point3D();
			Point3D c=null;Point3D d=null;
			if (m_arPoints!=null)
			{
				// c and d average the four near-cap and four far-cap vertices with factor 0.25; if
				// either fails to project, the bare end points are used instead.
				c=m_arPoints[0].g(m_arPoints[1]).g(m_arPoints[2]).g(m_arPoints[3]);
				c.d(.25f);
				
				d=m_arPoints[8].g(m_arPoints[9]).g(m_arPoints[10]).g(m_arPoints[11]);
				d.d(.25f);
				
			}
			else
			{
				c=m_cornerNear;d=m_cornerFar;
			}
			Point3D gpsv1=ad.a(m_scene.b(), m_frameBuffer, c);
			Point3D gpsv2=ad.a(m_scene.b(), m_frameBuffer, d);
			if (gpsv1==null){
				gpsv1=ad.a(m_scene.b(), m_frameBuffer, m_cornerNear);
			}
			if (gpsv2==null){
				gpsv2=ad.a(m_scene.b(), m_frameBuffer, m_cornerFar);
			}
			// The d component is cleared before screen distances and the rotation angle are taken.
			gpsv1.d=0;
			gpsv2.d=0;
			
			if ("top".equals((String)label.getTag()))
			{
				
				a.a(gpsv2);
			}
			// middle also moves labelView to the midpoint and sets m_labelView's minimum width to
			// 70% of the screen length: 200 px gives 140.
			if ("middle".equals((String)label.getTag()))
			{
				Point3D center=m_cornerFar.g(m_cornerNear);
				center.d(.5f);
				Point3D zero=ad.a(m_scene.b(), m_frameBuffer, center);
				a=gpsv1.g(gpsv2);
				a.d(.5f);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin=(int)a.b;
					params.topMargin=(int)a.c;
					
					labelView.setLayoutParams(params);
				}
				else
				{
					labelView.setX(a.b);
					labelView.setY(a.c);
						
				}
				m_labelView.setMinimumWidth((int) (gpsv1.h(gpsv2)*.7));

			}
			
			
			if ("bottom".equals((String)label.getTag()))
			{
				a.a(gpsv1);
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin=(int)(a.b-(float)label.getWidth()/2f);
				params.topMargin=(int)(a.c-(float)label.getHeight()/2f);
				label.setLayoutParams(params);
			}
			else
			{
				label.setX(a.b-(float)label.getWidth()/2f);
				label.setY(a.c-(float)label.getHeight()/2f);
			}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					Point3D direction=gpsv2.f(gpsv1);
					Point3D eastVector=new Point3D(1,0,0);
					// Angle from j() against (1, 0, 0), converted to degrees and negated, then
					// flipped again when gpsv1.c is less than gpsv2.c.
					float dot=(float) Math.toDegrees(-direction.j(eastVector));
					if (gpsv1.c<gpsv2.c) dot*=-1;
					label.setRotation(dot);
					labelView.setRotation(dot);
				}
			label.postInvalidate();
			labelView.postInvalidate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * WallNone until computeWallFrame succeeds; updateDrag uses this to choose between setup and
	 * dragging.
	 */
	private WallSide m_wallSide= WallSide.WallNone;

	public enum WallSide {
		WallNone,
		WallLeft,
		WallFront,
		WallRight,
		WallFloor,
		WallCeilling}

	private Point3D m_wallNormal;
	public boolean m_wallReady=false;
	/**
	 * Arrow length from computeWallFrame, reused when the arrow jumps to another wall.
	 */
	float offsetScale=0;
	Model3D m_model=null;
	/**
	 * Twelve arrow vertices as points, first placeholders from computeWallFrame, then set by
	 * updateArrowGeometry.
	 */
	public Point3D[] m_arPoints=new Point3D[12];
	private float[] m_gridVertices,m_gridUVs;
	/**
	 * The first call only sets up the wall frame. Later calls move the arrow: top and bottom drag
	 * one end along the wall with length limits, and middle moves both ends, jumps to a
	 * neighboring side wall or keeps to screen-edge points. dx and dy are the touch position given
	 * to the screen ray; sx and sy drive the fallback move when there is no hit.
	 */
	public void updateDrag(float dx,float dy,float sx,float sy,View dragging,double scale)
    {
		
		if (m_wallSide== WallSide.WallNone)
		{
			this.computeWallFrame();
			
		}
		else
		{

			// top keeps m_cornerFar as the plane anchor, bottom m_cornerNear, and any other tag
			// the midpoint.
			Point3D fixedPoint;
			if ("top".equals((String)dragging.getTag()))
			{
				fixedPoint=m_cornerFar;
			}
			else if ("bottom".equals((String)dragging.getTag()))
			{
				fixedPoint=m_cornerNear;
			}
			else
			{
				fixedPoint=m_cornerNear.g(m_cornerFar);
				fixedPoint.d(.5f);
			}
			Point3D hitPoint=intersectScreenRay(dx,dy,fixedPoint,m_wallNormal);
			Point3D movementDir;
			if (hitPoint!=null)
				movementDir=hitPoint.f(fixedPoint);
			else
			{
				// Fallback with no hit: a direction from (0, -1, 0) and the wall normal scaled by
				// 0.05·sx, plus (0, 0.05·sy, 0); sy 20 gives 1.0.
				movementDir=new Point3D(0, -1, 0).d(m_wallNormal).b();
				movementDir.d(.05f*sx);
				movementDir= new Point3D(0,.05f*sy,0).g(movementDir);
			}
			
			Point3D p1=ad.a(m_scene.b(), m_frameBuffer, m_cornerNear);
			Point3D p2=ad.a(m_scene.b(), m_frameBuffer, m_cornerFar);
			// Both ends must project; otherwise the drag is dropped with no geometry or label
			// update.
			if (p1==null|| p2==null) return;
			p1.d=0;
			p2.d=0;
			if ("top".equals((String)dragging.getTag())||"bottom".equals((String)dragging.getTag()))
			{
				// checkPoint1 is the same object as m_cornerFar or m_cornerNear, so the k() below
				// acts on that field's point; checkPoint2 is the end that stays.
				Point3D checkPoint1;
				Point3D checkPoint2;
				if ("top".equals((String)dragging.getTag())){
					checkPoint1=m_cornerFar;
					checkPoint2=m_cornerNear;
				}
				else
				{
					checkPoint1=m_cornerNear;
					checkPoint2=m_cornerFar;
				}
				// The moved end is classified from the touch position. After the component change
				// below, it is classified again with -1, -1 so the distance test is used.
				WallSide w=classifyWall(checkPoint1.g(movementDir), null, null,m_wallSide,dx,dy);
				if (m_wallSide!=w)
					
				{
					// leaving the front wall: keep only the component along the new wall
					if (m_wallSide==WallSide.WallFront){
						if (w==WallSide.WallCeilling||w==WallSide.WallFloor)
							movementDir.c=0;
						else
						{
							movementDir.b=0;
							movementDir.d=0;
						}
						w=classifyWall(checkPoint1.g(movementDir), null, null,m_wallSide,-1,-1);
					}
				}
				

				// A move is accepted only if the end stays on the same wall, the new span (times
				// 0.15·scale) is at most 19.99 or smaller than now, and the screen length is at
				// least 100 px or the span grows. At scale 1 with length 100 (15), a new length of
				// 120 (18) passes, while 140 (21) is refused.
				double wallSpan=checkPoint1.g(movementDir).h(checkPoint2)*.15f*scale;
				double boxSpan=m_cornerNear.h(m_cornerFar)*.15f*scale;
				float pixslen= p1.h(p2);
				if ((m_wallSide==w) && 
						((wallSpan<=19.99) || 
							(boxSpan>wallSpan))&&
								(pixslen>=100 || boxSpan<wallSpan))
					             
					checkPoint1.k(movementDir);
				
				
			}			
			if ("middle".equals((String)dragging.getTag()))
			{
				Point3D newNear=m_cornerNear.g(m_cornerFar);
				newNear.d(.5f);
				Point3D nnd=new Point3D();
				Point3D nnc=new Point3D();
				Point3D nfd=new Point3D();
				Point3D nfc=new Point3D();
				// Both ends are classified in distance mode, and nnd/nnc and nfd/nfc receive the
				// target point and normal for a possible wall change; c uses the touch position.
				WallSide a=classifyWall(m_cornerNear.g(movementDir),nnd,nnc,m_wallSide,-1,-1);
				WallSide b=classifyWall(m_cornerFar.g(movementDir),nfd,nfc,m_wallSide,-1,-1);
				WallSide c=classifyWall(hitPoint, null, null,m_wallSide,dx,dy);
				Point3D gpsA=ad.a(m_scene.b(), m_frameBuffer, m_cornerNear.g(movementDir));
				Point3D gpsB=ad.a(m_scene.b(), m_frameBuffer, m_cornerFar.g(movementDir));
				
					int width=AppState.getScreenWidth();
					int height=AppState.getScreenHeight();
					// Leaving the screen vertically only clears the c part of the move; leaving it
					// horizontally, or a failed projection, drops the whole drag without updating
					// labels.
					if(gpsA==null||gpsB==null)return;
					if(gpsA.c<0 || gpsA.c>height||
							gpsB.c<0 || gpsB.c>height) movementDir.c=0;
					if(	gpsA.b<0 || gpsA.b>width
					|| gpsB.b<0 || gpsB.b>width)return;
				if (a==m_wallSide&&b==m_wallSide)
				{
					m_cornerNear.k(movementDir);
					m_cornerFar.k(movementDir);
				}
				else
				{
					newNear= p1.g(p2);
						newNear.d(.5f);
					// A side-wall change is taken from the near end first, then the far end; floor
					// and ceiling never become the arrow's wall here. The arrow restarts at the
					// new target with the same offsetScale spacing as computeWallFrame.
					if (a!=m_wallSide&&a!=WallSide.WallFloor&&a!=WallSide.WallCeilling){
						m_wallNormal=nnc;
						m_wallSide=a;
						m_cornerNear = nnd.g(new Point3D(0, -offsetScale * 0.01, 0));
						m_cornerFar = nnd.g(new Point3D(0, -offsetScale * 1, 0));
					}
					else if (b != m_wallSide&&b!=WallSide.WallFloor&&b!=WallSide.WallCeilling){
						m_wallNormal=nfc;
						m_wallSide=b;
						m_cornerNear = nfd.g(new Point3D(0, -offsetScale * 0.01, 0));
						m_cornerFar = nfd.g(new Point3D(0, -offsetScale * 1, 0));

					}
					else if (c == WallSide.WallLeft ||
							c == WallSide.WallRight ||
							c == WallSide.WallFront)
					{
						// While the touch stays on a side or front wall, the move is kept free of
						// c. The ends are then held against pA (top row) and pB (bottom row): the
						// far end takes pA.c, or is mirrored past it when pA is on the ceiling,
						// and the near end does the same against pB on the floor.
						Point3D  pA=computeEdgePoint(m_cornerNear, m_cornerFar, 1);
						WallSide wA=classifyWall(pA, null, null,m_wallSide,-1,-1);
						
						Point3D  pB=computeEdgePoint(m_cornerNear, m_cornerFar, 2);
						WallSide wB=classifyWall(pB, null, null,m_wallSide,-1,-1);
						movementDir.c=0;
						m_cornerNear.k(movementDir);
						m_cornerFar.k(movementDir);
						if (wA==WallSide.WallCeilling)
						{
							m_cornerFar.c=pA.c+Math.abs(pA.c-m_cornerFar.c);
						}
						else if (wA==WallSide.WallFront)
						{
							m_cornerFar.c=pA.c;
						}
						
						if (wB==WallSide.WallFloor)
						{
							
							m_cornerNear.c=pB.c-Math.abs(pB.c-m_cornerNear.c);
						}
						else if (wB==WallSide.WallFront)
						{
							m_cornerNear.c=pB.c;
						}
						
					}
					
				}
				

			}
	
			// Runs after any handled drag, including when the length limits refused the move.
			uploadArrowGeometry();
			positionLabel(overlayView);
			positionLabel(m_labelView);
			positionLabel(m_rootView);
		}
		
		
		
    }
	/**
	 * Returns which grid a point or touch belongs to and can fill targetPos and targetNormal. With
	 * dq or dy negative, it tests e() results against 0.1 using the AppState reference corners and
	 * the current m_wallSide. Otherwise it casts a ray from the touch point and matches the hit
	 * object against the five grid models. It returns WallNone when nothing matches.
	 */
	private WallSide classifyWall(Point3D currentPos,Point3D targetPos,Point3D targetNormal,WallSide prevSide,float dq, float dy) {
		float tolerancia=0.1f;
		Point3D p1=new Point3D(AppState.getAnalyzedCubeCorners()[0]);
		Point3D p2=new Point3D(AppState.getAnalyzedCubeCorners()[1]);
		Point3D p3=new Point3D(AppState.getAnalyzedCubeCorners()[2]);
		// vecTop, vecBottom and cb are derived from reference corners 0 and 1 and (0, -1, 0);
		// together with nl and nr they are the directions for the five e() tests below.
		Point3D vecTop=p2.f(p1).b();
		Point3D vecBottom=new Point3D(vecTop);
		vecBottom.d(-1);
		
		Point3D nl=new Point3D(0, -1, 0);
		Point3D nr=new Point3D(0, 1, 0);
		Point3D cb=vecTop.d(nl).b();
		
		float lf=cb.e(currentPos.f(p1));
		float rb=vecBottom.e(currentPos.f(p2));
		float tp=vecTop.e(currentPos.f(p1));
		float btmp=nr.e(currentPos.f(p1));
		float bc=nl.e(currentPos.f(p3));
		WallSide retval= WallSide.WallNone;
		// negative screen coordinates: classify by distance to the box planes instead of ray casting
		if (dq<0||dy<0){
			switch (m_wallSide) {
				case WallLeft:
					if (lf<tolerancia)
						retval= WallSide.WallFront;
					else if	(bc<tolerancia)
						retval= WallSide.WallFloor;
					else if	(btmp<tolerancia)
						retval= WallSide.WallCeilling;
					else retval= WallSide.WallLeft;
					break;
				case WallFront:
					if (tp<tolerancia)
						retval= WallSide.WallLeft;
					else if	(rb<tolerancia)
						retval= WallSide.WallRight;
					else if	(bc<tolerancia)
						retval= WallSide.WallFloor;
					else if (btmp<tolerancia)
						retval= WallSide.WallCeilling;
					else retval= WallSide.WallFront;
					break;
				case WallRight:
					if ( lf<tolerancia)
						retval= WallSide.WallFront;
					else if ( bc<tolerancia)
						retval= WallSide.WallFloor;
					else if ( btmp<tolerancia)
						retval= WallSide.WallCeilling;
					else retval= WallSide.WallRight;
					break;
				case WallFloor:
					if (lf<tolerancia)
						retval= WallSide.WallFront;
					else if (tp<tolerancia)
						retval= WallSide.WallLeft;
					else if (rb<tolerancia)
						retval= WallSide.WallRight;
					else retval= WallSide.WallCeilling;
					break;
				case WallCeilling:
					if (lf<tolerancia)
						retval= WallSide.WallFront;
					else if (tp<tolerancia)
						retval= WallSide.WallLeft;
					else if (rb<tolerancia)
						retval= WallSide.WallRight;
					else retval= WallSide.WallFloor;
					break;
				case WallNone:
					break;
				default:
					break;
			}
		}
		else {
			Point3D rc_screen = ad.a(m_scene.b(), getRenderTarget(), (int) dq,(int)dy);

			Point3D rc_dir = rc_screen.b();
			Point3D origin = m_scene.b().a();
			// The second element of the returned array is compared by identity with the five grid
			// models; any other object leaves WallNone.
			Object[] hit = m_scene.a(origin,rc_dir,10000f);
			if (hit[1] != null) {
				if (hit[1] == getFrontGrid()) retval = WallSide.WallFront;
				else if (hit[1] == getCeilingGrid()) retval = WallSide.WallCeilling;
				else if (hit[1] == getRightGrid()) retval = WallSide.WallRight;
				else if (hit[1] == getFloorGrid()) retval = WallSide.WallFloor;
				else if (hit[1] == getLeftGrid()) retval = WallSide.WallLeft;
			}
		}
		// Left and right targets are corner 3 or corner 2 combined with cb scaled by 2. Front sets
		// a target only when the current wall is left or right. Floor and ceiling set only a
		// normal.
		switch (retval) {
			case WallLeft:
				if (targetPos!=null){
					Point3D vecLeft=new Point3D(cb);
					vecLeft.d(2);
					targetPos.a(m_boxCorners[3].g(vecLeft));
				}
				if (targetNormal!=null)
					targetNormal.a(vecTop);
				break;
			case WallRight:
				if (targetPos!=null){
					Point3D vecRight=new Point3D(cb);
					vecRight.d(2);
					targetPos.a((m_boxCorners[2].g(vecRight)));
				}
				if (targetNormal!=null)
					targetNormal.a(vecBottom);
				break;
			case WallFront:
				if (targetPos!=null){
					Point3D vecHorizontal=new Point3D(vecTop);
					vecHorizontal.d(2);
					if (m_wallSide == WallSide.WallLeft)
							targetPos.a((m_boxCorners[3].g(vecHorizontal)));
					else if (m_wallSide == WallSide.WallRight)
							targetPos.a((m_boxCorners[2].f(vecHorizontal)));
				}
				if (targetNormal!=null)
					targetNormal.a(cb);
				break;
			case WallFloor:
				if (targetNormal!=null)
					targetNormal.a(nl);
				break;
			case WallCeilling:
				if (targetNormal!=null)
					targetNormal.a(nr);
				break;
		}
		return retval;
	}
	/**
	 * Running total of rotateCube angles; only logged here.
	 */
	public float cAngle=0;
	/**
	 * Arrow end points on the current wall; computeWallFrame creates them and updateDrag moves or
	 * replaces them.
	 */
	public Point3D m_cornerNear,m_cornerFar;
	/**
	 * onSurfaceChanged posts ShowResultsRunnable only when this, m_labelView and overlayView are
	 * all set.
	 */
	public View m_rootView;
	public View m_labelView;
	public TextView labelView;
	public View overlayView;
	/**
	 * Guards against overlapping handle drags: cleared on entry and set again on each exit path
	 * inside the handled block.
	 */
	private boolean canDrag=true;
	/**
	 * Handles a drag on one named handle from getAnalysisPoints and ignores steps above 15 in
	 * either direction. c1/c2 move corners 0, 1 and 4 in c; c3/c4 move corners 2 and 3; f1/el and
	 * f2/er move one side; fb moves the whole box. Each move is divided by analyze_drag_sensitivy,
	 * so dy 12 with sensitivity 4 moves 3.
	 */
	public void onAnalyzeDrag(float x, float y, float dx, float dy,
			String string) {
		
		try {

		if (Math.abs(dx)>15 || Math.abs(dy)>15) return;
		if (!canDrag || string==null) return;
		canDrag=false;

		HashMap<String, Point3D> a=getAnalysisPoints();
		if(a!=null && string!=null)
		{
				if (string.equals("c1")||string.equals("c2"))
				{
					this.runStepCallback(2);
						
					// Refuses to shrink below analyze_min_box: when corners 0 and 2 are already
					// closer than that in c and dy is positive, nothing moves.
					if (Math.abs(Math.abs(m_boxCorners[0].c - m_boxCorners[2].c)) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_min_box) && dy > 0)
					{
						canDrag=true;
						return;
					}
					m_boxCorners[0].c+=(dy/((int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_drag_sensitivy)));
					m_boxCorners[1].c+=(dy/((int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_drag_sensitivy)));
					m_boxCorners[4].c+=(dy/((int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_drag_sensitivy)));
				}
				if (string.equals("c3")||string.equals("c4"))
				{
					this.runStepCallback(4);

					if (Math.abs(Math.abs(m_boxCorners[0].c- m_boxCorners[2].c))< (int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_min_box) && dy<0)
					{
						canDrag=true;
						return;
					}
					m_boxCorners[2].c+=(dy/((int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_drag_sensitivy)));
					m_boxCorners[3].c+=(dy/((int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_drag_sensitivy)));
				}
				if (string.equals("f1")||string.equals("el"))
				{
					this.runStepCallback(1);
					if (Math.abs(Math.abs(m_boxCorners[0].b - m_boxCorners[1].b)) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_min_box) && dx>0)
					{
						canDrag=true;
						return;
					}
					// ad here is a local point, the el handle, and shadows the class ad for the
					// rest of this block.
					Point3D ad=a.get("el");
					Point3D ac=a.get("c1");
					Point3D v3=new Point3D(ac);
					v3.l(ad);
					v3=v3.b();
					// v4 is v3 with b and c swapped and one sign flipped; esq is its e() with the
					// raw drag, so only that part of the drag moves the side.
					Point3D v4=new Point3D(v3.c,-v3.b,0);
					Point3D v5=new Point3D(dx,dy,0);
					float esq=v4.e(v5);
					Point3D pp=projectPoint(m_boxCorners[0],m_boxCorners[1],m_boxCorners[2]);
					Point3D v6=new Point3D(m_boxCorners[3]);
					v6.k(pp);
					v6=new Point3D(m_boxCorners[1]);
					v6.l(m_boxCorners[0]);
					v6=v6.b();
					dx/=(float)(int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_drag_sensitivy);
					// Corners 0, 3 and 4 move together by -esq/sensitivity along the direction
					// built from corner 1 relative to corner 0.
					v6.d(-esq/((int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_drag_sensitivy)));
					m_boxCorners[0].k(v6);
					m_boxCorners[3].k(v6);
					m_boxCorners[4].k(v6);
				}
				if (string.equals("f2")||string.equals("er"))
				{
					this.runStepCallback(3);
						
					if (Math.abs(Math.abs(m_boxCorners[0].b - m_boxCorners[1].b))
							< (int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_min_box) && dx<0)

					{
						canDrag=true;
						return;
					}
					Point3D ad=a.get("er");
					Point3D ac=a.get("c2");
					// Missing er or c2 screen points end the drag here and release the guard.
					if(ad==null ||ac==null){canDrag=true;return;}
					Point3D v3=new Point3D(ac);
					v3.l(ad);
					v3=v3.b();
					Point3D v4=new Point3D(v3.c,-v3.b,0);
					Point3D v5=new Point3D(dx,dy,0);
					float esq=v4.e(v5);
					Point3D pp=projectPoint(m_boxCorners[0],m_boxCorners[1],m_boxCorners[2]);
					Point3D v6=new Point3D(m_boxCorners[2]);
					v6.k(pp);
					v6=new Point3D(m_boxCorners[0]);
					v6.l(m_boxCorners[1]);
					v6=v6.b();
					dx/=(float)(int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_drag_sensitivy);
					// Corners 1 and 2 move by +esq/sensitivity along the direction built from
					// corner 0 relative to corner 1.
					v6.d(esq/((int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_drag_sensitivy)));
					m_boxCorners[1].k(v6);
					m_boxCorners[2].k(v6);
				}
				if (string.equals("fb"))
				{
					// The whole-box push is refused only when isNearEdge reports the box already
					// filling the screen and dy is positive.
					boolean toofar = isNearEdge(a, dy);

					if (toofar)
					{
						canDrag=true;
						return;
					}
					this.runStepCallback(1);
					this.runStepCallback(2);
					this.runStepCallback(3);
					this.runStepCallback(4);
					Point3D ad=a.get("c1");
					Point3D ac=a.get("c2");
					Point3D v3=new Point3D(ac);
					v3.l(ad);
					v3=v3.b();
					Point3D v4=new Point3D(v3.c,-v3.b,0);
					Point3D v5=new Point3D(dx,dy,0);
					float esq=v4.e(v5);
					// All five corners move by the same offset: the projectPoint direction scaled
					// by -esq/sensitivity.
					Point3D pp=projectPoint(m_boxCorners[0],m_boxCorners[1],m_boxCorners[2]);
					pp.d(-esq/((int)m_activity.getResources().getDimension(AppResources.DimenResources.analyze_drag_sensitivy)));
					for (Point3D e : m_boxCorners)
					{
						e.k(pp);
					}
				}
			refreshView();
			canDrag=true;
		}
		} catch (Exception e) {
			e.printStackTrace();
			canDrag=true;
		}
	}
	/**
	 * && binds tighter than ||, so this is true when all four corners are within
	 * cube_dist_from_screen in b (c1 and c4 from 0, c2 and c3 from the screen width). It is also
	 * true when all four are within it in c (c1 and c2 from 0, c3 and c4 from the screen height).
	 * The result counts only when dy is positive.
	 */
	private boolean isNearEdge(HashMap<String, Point3D> a, float dy) {

			 boolean toofar = false ||
			 (a.get("c1").b - 0) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen) &&
			 (AppState.getScreenWidth() - a.get("c2").b) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen) &&
			 (AppState.getScreenWidth() - a.get("c3").b) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen) &&
			 (a.get("c4").b - 0) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen) ||
			 (a.get("c1").c - 0) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen) &&
			 (a.get("c2").c - 0) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen) &&
			 (AppState.getScreenHeight() - a.get("c3").c) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen) &&
			 (AppState.getScreenHeight() - a.get("c4").c) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen);
		return toofar && dy>0;
	}
	/**
	 * Shows or hides one step hint on the UI thread by how close one projected corner is to a
	 * screen edge. Step 1 checks corner 0's b against 0, step 2 corner 0's c against 0, step 3
	 * corner 1's b against the width, and step 4 corner 2's c against the height. The break inside
	 * each if leaves the switch, so only the show runnable is posted.
	 */
	private void runStepCallback(int step){
		switch(step){
		case 1:
			try{
				Point3D p=null;
				if(m_boxCorners!=null&&m_boxCorners[0]!=null)
					p = ad.a(m_scene.b(), m_frameBuffer, m_boxCorners[0]);
				if(p!=null && p.b < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen))
				{
					((AnalyzeActivity)m_activity).runOnUiThread(new ShowFirstStepRunnable(this));
					break;
				}
					((AnalyzeActivity)m_activity).runOnUiThread(new HideFirstStepRunnable(this));

			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case 2:
			try{
				Point3D p = ad.a(m_scene.b(), m_frameBuffer, m_boxCorners[0]);
				if(p!=null && p.c < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen))
				{
					((AnalyzeActivity)m_activity).runOnUiThread(new ShowSecondStepRunnable(this));
					break;
				}
					((AnalyzeActivity)m_activity).runOnUiThread(new HideSecondStepRunnable(this));
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case 3:
			try{
				Point3D p = ad.a(m_scene.b(), m_frameBuffer, m_boxCorners[1]);
				if(p!=null && (AppState.getScreenWidth() - p.b) < (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_screen))
				{
					((AnalyzeActivity)m_activity).runOnUiThread(new ShowThirdStepRunnable(this));
					break;
				}
				// The step 3 hide is posted only when AnalyzeActivity has a step view at index 1.
				if(((AnalyzeActivity)m_activity).stepViews.get(1)!=null)
					((AnalyzeActivity)m_activity).runOnUiThread(new HideThirdStepRunnable(this));
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case 4:
			try{
				Point3D p = ad.a(m_scene.b(), m_frameBuffer, m_boxCorners[2]);
				if(p!=null && (AppState.getScreenHeight() - p.c)< (int)m_activity.getResources().getDimension(AppResources.DimenResources.cube_dist_from_bottom_screen))
				{
					((AnalyzeActivity)m_activity).runOnUiThread(new ShowFourthStepRunnable(this));
					break;
				}
					((AnalyzeActivity)m_activity).runOnUiThread(new HideFourthStepRunnable(this));
			}catch(Exception e){
				e.printStackTrace();
			}

			break;
		}
	}
	/**
	 * Resets the camera through m_scene.c() and applies AppState anim A and B without the checks
	 * made in setupCamera. Runs from applyJson on the caller's thread, and from onDrawFrame after
	 * requestRefresh.
	 */
	public void applyCameraSettings()
	{
		m_scene.c();
	    com.b.a.e camera = m_scene.b();
	    camera.a(camera.b(10f), camera.b(170f));
		camera.a(AppState.getAnimA(),AppState.getAnimB());
		camera.a(0f, -10f, 0f);
		camera.d(camera.a(AppState.horizontalFov));
		camera.c(camera.a(AppState.verticalFov));
		Logger.logError("ANALYZE", "camFOV h:"+camera.d()+" v:"+camera.e());
	}
	
	private void notifyActivityUpdated() {
		((AnalyzeActivity)m_activity).refreshOverlay();
		
	}
	private final au m_clearColor = new au(0, 0, 0, 0);
    /**
     * Created in onSurfaceChanged at surface size; projections, picking and FOV fitting all use
     * it.
     */
    private com.b.a.n  m_frameBuffer = null;
	/**
	 * Calls c() on the old frame buffer before replacing it at the new size, saves gl for the
	 * blend callbacks, and runs setupCamera only until the scene is initialized.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		if (m_frameBuffer != null) {
            m_frameBuffer.c();
        }

        m_frameBuffer =new com.b.a.n(w, h);
        this.gl=gl;
        if (!this.m_isSceneInitialized)
        {
	        	setupCamera(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});
         }
        if (m_rootView!=null&& m_labelView!=null&& overlayView!=null)
        {
			m_activity.runOnUiThread(new ShowResultsRunnable(this));
        }
	}
		float angle=0;
	@Override
	public void a(GL10 gl, RenderSurface.SurfaceInfo config) {
		com.b.a.j.y=false;
	}
	public Model3D getFrontGrid() {
		return m_frontGrid;
	}
	public Model3D getCeilingGrid() {
		return  m_ceilingGrid;
	}
	public Model3D getRightGrid() {
		return   m_rightGrid;
	}
	public Model3D getFloorGrid() {
		return   m_floorGrid;
	}
	public Model3D getLeftGrid() {
		return  m_leftGrid;
	}
	private GL10 gl;
	private boolean m_isSceneInitialized = false;
    private Model3D m_frontGrid,m_ceilingGrid,m_rightGrid,m_floorGrid,m_leftGrid;
    private boolean m_refreshRequested=false;
    /**
     * Last JSON passed to applyJson, reused when it is called again with null.
     */
    private JSONObject m_lastJson=null;
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        a(gl,null);
	}
	@Override
	public void a() {
	}

	/**
	 * Turns depth writes back on and blending off, using the gl saved in onSurfaceChanged.
	 */
	@Override
	public void a(int dstFactor) {
		this.gl.glDepthMask(true);
		this.gl.glDisable(GLES20.GL_BLEND);
		
	}

	/**
	 * Turns depth writes off and blending on with GL_ONE and GL_ONE_MINUS_SRC_ALPHA, the blend
	 * function for colors already multiplied by alpha.
	 */
	@Override
	public void b(int srcFactor) {
		this.gl.glDepthMask(false);
		this.gl.glEnable(GLES20.GL_BLEND);
		this.gl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void q() {
	}

	@Override
	public boolean r() {
		return false;
	}

	@Override
	public void a(Model3D model) {

		
	}
	@Override
	public void a(t techniquePass) {

	}
	@Override
	public void a(float opacity) {

	}

}
