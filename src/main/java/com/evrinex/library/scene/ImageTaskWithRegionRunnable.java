/*
 * Defers a renderer.loadModelOrCached call for one model and scene item, passing the captured
 * SceneController instead of the null that ImageTaskRunnable uses. All three arguments are fixed
 * at construction, so run always loads the same model.
 */
package com.evrinex.library.scene;

import com.evrinex.library.util.SceneController;
import com.evrinex.library.util.SceneData;
import com.evrinex.model.manifest.ModelBase;

 class ImageTaskWithRegionRunnable implements Runnable
  {

      final SceneRenderer renderer;
      private final ModelBase model;
      private final SceneData.SceneItem item;
      private final SceneController controller;


      ImageTaskWithRegionRunnable(SceneRenderer renderer, ModelBase model, SceneData.SceneItem item, SceneController controller) {
          this.renderer = renderer;

          this.model = model;
          this.item = item;

          this.controller = controller;
      }

      public void run()
      {
          renderer.loadModelOrCached(model, item, controller);
      }
  }
