/*
 * Packages the arguments of one loadModelIntoScene call so it can run later on whichever thread
 * executes this Runnable. The values are fixed at construction, and run passes them through with
 * true and null as the two extra arguments.
 */
package com.evrinex.library.scene;

import android.graphics.Bitmap;

import com.evrinex.library.util.SceneController;
import com.evrinex.library.util.SceneData;
import com.lannonia.core.Model3D;

 class BitmapTaskRunnable implements Runnable
  {
      final SceneRenderer renderer;
      private final Object source;
      private final Bitmap bitmap;
      private final Model3D[] models;
      private final SceneData.SceneItem item;
      private final SceneController controller;


      BitmapTaskRunnable(SceneRenderer renderer, Object source, Bitmap bitmap, Model3D[] models, SceneData.SceneItem item, SceneController controller)
      {
          this.renderer = renderer;

          this.source = source;
          this.bitmap = bitmap;
          this.models = models;
          this.item = item;
          this.controller = controller;
      }

      public void run()
      {
          renderer.loadModelIntoScene(source, bitmap, models, item, true, controller, null);
      }
  }
