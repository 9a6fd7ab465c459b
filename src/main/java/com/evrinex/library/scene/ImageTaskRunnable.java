/*
 * Defers a renderer.loadModelOrCached call for one model and scene item to whichever thread runs
 * it, passing null as the controller; ImageTaskWithRegionRunnable makes the same call with a
 * controller.
 */
package com.evrinex.library.scene;

import com.evrinex.library.util.SceneData;
import com.evrinex.model.manifest.ModelBase;

 class ImageTaskRunnable implements Runnable
  {

      final SceneRenderer renderer;
      private final ModelBase model;
      private final SceneData.SceneItem item;


      ImageTaskRunnable(SceneRenderer renderer, ModelBase model, SceneData.SceneItem item)
      {
          this.renderer=renderer;

          this.model=model;
          this.item=item;
      }

      public void run()
      {
          renderer.loadModelOrCached(model, item, null);
      }
  }
