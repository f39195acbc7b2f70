/*
 * Builds a relative path of the form folder/name/fileName for an image or a theme, and returns
 * null when given null.
 */
package com.bravimex.weathergo.wallpaper;

import java.io.File;

public class WallpaperPaths {

      public static String imagePath(WallpaperImageData imageData) {
          if (imageData != null) {
              // Null parts are not checked; string concatenation turns them into the text "null",
              // so a null folder gives "null/name/file".
              return imageData.getFolder() + File.separator + imageData.getName()
                          + File.separator + imageData.getFileName();
          }
          return null;
      }

      public static String themePath(WallpaperThemeData theme) {
          if (theme != null) {
              return theme.getFolder() + File.separator + theme.getName()
                          + File.separator + theme.getFileName();
          }
          return null;
      }
}
