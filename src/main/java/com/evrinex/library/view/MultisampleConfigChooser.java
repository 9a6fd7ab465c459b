/*
 * Picks an EGL framebuffer config for OpenGL ES 2.0 rendering, preferring antialiased surfaces.
 * chooseConfig tries up to three attribute lists in turn (plain multisampling, then coverage
 * sampling, then none), querying only the match count for each, and keeps the first list that
 * matches anything. It then fetches that list's configs and returns the first whose red size
 * equals the requested size, otherwise the first config. The outcome is recorded in
 * multisampleAvailable and coverageAA, and configCount serves as the output buffer for every EGL
 * query.
 */
package com.evrinex.library.view;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import com.evrinex.library.util.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MultisampleConfigChooser implements GLSurfaceView.EGLConfigChooser, SceneGLSurfaceView.SurfaceCallback
{
    
    
    /**
     * Requested bit sizes per colour channel and for the depth and stencil buffers; they are fixed
     * at construction and fed into every attribute list.
     */
    private final int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize; 
    /**
     * When false, chooseConfig skips both antialiasing attempts and uses only the plain list; both
     * constructors set it true.
     */
    private boolean multisampleRequested;
    /**
     * One-element buffer that each eglChooseConfig and eglGetConfigAttrib call writes its result
     * into.
     */
    private int[] configCount;
    /**
     * Set true only when the coverage list is the one that matched.
     */
    private boolean coverageAA;
    /**
     * True after the first or second list matched, false after falling back to the plain list;
     * read here only for logging.
     */
    private boolean multisampleAvailable;
    
    
    /**
     * Defaults are 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
     * stencil buffer.
     */
    public MultisampleConfigChooser()
    {
        redSize             = 8;
        greenSize           = 8;
        blueSize            = 8;
        alphaSize           = 8;
        depthSize           = 16;
        stencilSize         = 0;
        multisampleRequested= true;
        coverageAA          = false;
        multisampleAvailable= false;
    }
    
    /**
     * Callers choose every size; coverageAA and multisampleAvailable keep the Java default of
     * false until chooseConfig sets them.
     */
    public MultisampleConfigChooser(int r, int g, int b, int a, int depth, int sten)
    {
        redSize         = r;
        greenSize       = g;
        blueSize        = b;
        alphaSize       = a;
        depthSize       = depth;
        stencilSize     = sten;
        multisampleRequested = true;
    }
    
    
    
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        int[] attribs;
        EGLConfig fallback = null;
        
        // A fresh buffer per call, so a count from an earlier call is never read.
        configCount     = new int[1];
        
        if (multisampleRequested) 
        {
            // First choice is one multisample buffer with 2 samples per pixel on top of the
            // requested sizes; with the defaults this asks for RGBA 8/8/8/8, depth 16, stencil 0
            // and ES 2.0.
            attribs = new int[]
            {
                    EGL10.EGL_RED_SIZE  ,redSize    ,
                    EGL10.EGL_GREEN_SIZE,greenSize  ,
                    EGL10.EGL_BLUE_SIZE ,blueSize   ,
                    EGL10.EGL_ALPHA_SIZE,alphaSize  ,
                    
                    EGL10.EGL_DEPTH_SIZE            ,depthSize,
                    EGL10.EGL_STENCIL_SIZE          ,stencilSize,
                    
                    EGL10.EGL_RENDERABLE_TYPE       , EGL14.EGL_OPENGL_ES2_BIT, 
                    EGL10.EGL_SAMPLE_BUFFERS        ,1,
                    EGL10.EGL_SAMPLES               ,2,

                    EGL10.EGL_NONE
            };
            
            // A null config array with size 0 makes EGL only write the number of matching configs
            // into configCount, so this call just tests whether the list is supported.
            boolean isValid = egl.eglChooseConfig(display, attribs, null,0, configCount);
            if (!isValid)
            {
                // A false return means the query itself failed, not that nothing matched; an empty
                // match is caught by the count check below.
                throw new IllegalArgumentException("eglChooseConfig failed");
            }
            
            int numConfigs  = configCount[0];
            // Set before the count is checked; the fallback branch below clears it if neither
            // antialiased list matches.
            multisampleAvailable=true;
            
            if (numConfigs <=0)
            {
                // trying coverage sample AA methods (NV coverage attributes 0x30E0..0x30E3)
                attribs = new int[]
                    {
                            EGL10.EGL_RED_SIZE  ,redSize    ,
                            EGL10.EGL_GREEN_SIZE,greenSize  ,
                            EGL10.EGL_BLUE_SIZE ,blueSize   ,
                            EGL10.EGL_ALPHA_SIZE,alphaSize  ,
            
                            EGL10.EGL_DEPTH_SIZE            ,depthSize,
                            EGL10.EGL_STENCIL_SIZE          ,stencilSize,
                            
                            EGL10.EGL_RENDERABLE_TYPE       , EGL14.EGL_OPENGL_ES2_BIT, 
                            12512,  1,
                            12513,  2,
                            12514,  12515,
                            
                            EGL10.EGL_NONE
                    };
                
                // Same count-only query, with the coverage-sampling attributes in place of the
                // multisample ones.
                isValid = egl.eglChooseConfig(display, attribs, null,0, configCount);
                if (!isValid)
                {
                    throw new IllegalArgumentException("2nd eglChooseConfig failed");
                }
                
                numConfigs  = configCount[0];
                
                if (numConfigs <=0)
                {
                    // Neither antialiasing list matched, so the third list drops all sampling
                    // attributes.
                    multisampleAvailable= false;

                    attribs = new int[]
                            {
                                    EGL10.EGL_RED_SIZE  ,redSize    ,
                                    EGL10.EGL_GREEN_SIZE,greenSize  ,
                                    EGL10.EGL_BLUE_SIZE ,blueSize   ,
                                    EGL10.EGL_ALPHA_SIZE,alphaSize  ,
                                    
                                    EGL10.EGL_DEPTH_SIZE            ,depthSize,
                                    EGL10.EGL_STENCIL_SIZE          ,stencilSize,
                                
                                    EGL10.EGL_RENDERABLE_TYPE       , EGL14.EGL_OPENGL_ES2_BIT,
                                
                                    EGL10.EGL_NONE
                            };
    
                    isValid = egl.eglChooseConfig(display, attribs, null,0, configCount);
                    if (!isValid)
                    {
                        throw new IllegalArgumentException("3rd eglChooseConfig failed");
                    }
                    
                    numConfigs  = configCount[0];
                    
                    if (numConfigs<=0)
                    {
                        // Even the plain list has no match, so chooseConfig fails with an
                        // exception rather than returning null.
                        throw new IllegalArgumentException("No configs match configSpec");
                    }
                }
                else
                {
                    // The coverage list matched, and multisampleAvailable stays true from above.
                    coverageAA  = true;
                }
            }
        }
        else
        {
            // Sampling not requested: the same plain list as the last fallback, with the same
            // failure and empty-match checks.
            attribs = new int[]
            {
                    EGL10.EGL_RED_SIZE  ,redSize    ,
                    EGL10.EGL_GREEN_SIZE,greenSize  ,
                    EGL10.EGL_BLUE_SIZE ,blueSize   ,
                    EGL10.EGL_ALPHA_SIZE,alphaSize  ,

                    EGL10.EGL_DEPTH_SIZE            ,depthSize,
                    EGL10.EGL_STENCIL_SIZE          ,stencilSize,

                    EGL10.EGL_RENDERABLE_TYPE       , EGL14.EGL_OPENGL_ES2_BIT,

                    EGL10.EGL_NONE
            };

            boolean isValid = egl.eglChooseConfig(display, attribs, null,0, configCount);
            if (!isValid)
            {
                throw new IllegalArgumentException("3rd eglChooseConfig failed");
            }

            int numConfigs  = configCount[0];

            if (numConfigs<=0)
            {
                throw new IllegalArgumentException("No configs match configSpec");
            }
        }
        
        // attribs now holds whichever list last gave a positive count, so this second call fetches
        // exactly those configs into an array sized to that count.
        int numConfigs      = configCount[0];
        EGLConfig[] configs = new EGLConfig[numConfigs];
        boolean isValid     = egl.eglChooseConfig(display, attribs, configs,numConfigs, configCount);
        if (!isValid)
        {
            throw new IllegalArgumentException("data eglChooseConfig failed");
        }
        
        // EGL treats size attributes as minimums, so a match may carry more red bits than asked;
        // the loop prefers the first config whose red size equals redSize exactly, so with redSize
        // 8 a config reporting 10 red bits is passed over.
        int bestMatch   = -1;
        
        for (int i=0;i<configs.length;i++)
        {
            fallback        = configs[i];
            // The default of 0 on a failed attribute query never equals a positive redSize, so
            // such a config is not picked here.
            if (getConfigAttrib(egl, display, fallback, EGL10.EGL_RED_SIZE, 0) == redSize) 
            {
                bestMatch   = i;
                break;
            }
        }
        
        if (bestMatch == -1) 
        {
            // No exact red match, so the first config EGL returned is used instead.
            Logger.logWarning("GDC11", "Did not find sane config, using first");
        }
        
        EGLConfig eglConfig = null;
        // Guards against an empty array before indexing, and a bestMatch of -1 falls back to index
        // 0.
        if (configs.length>0)
        {
            eglConfig = configs[(bestMatch == -1) ? 0 : bestMatch];
        }
        
        if (eglConfig == null)
        {
            throw new IllegalArgumentException("No config chosen");
        }
        
        // Logs YES or NO for multisample availability and, when YES, whether it came from the
        // coverage list or regular multisampling.
        Logger.logError("MultisampleAA",multisampleAvailable?"YES":"NO");
        if (multisampleAvailable)
        {
            Logger.logError("MultisampleAA",coverageAA?"CoverageAA":"Regular");
        }
        
        return eglConfig;
    }
    
    
    /**
     * Returns the attribute value from configCount when eglGetConfigAttrib succeeds, otherwise
     * defaultValue; overwriting configCount here happens only after the config count has already
     * been used.
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) 
    {
      return egl.eglGetConfigAttrib(display, config, attribute, configCount) ? configCount[0] : defaultValue;
    }    
    
    
}
