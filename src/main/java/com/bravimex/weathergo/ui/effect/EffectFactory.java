/*
 * Maps weather to an animated effect in two steps. resolveIcon turns a weather condition code plus
 * TimeOfDay into an icon code, and createEffect turns that icon code into a WeatherEffect built on
 * the SurfaceView's context. Codes with no mapping give icon 0 from resolveIcon and null from
 * createEffect, so callers chaining the two must handle a null effect. For example, weather 4 at
 * night gives icon 4, a StarCloudEffect, and weather 26 gives icon 12, a RainSplashEffect.
 */
package com.bravimex.weathergo.ui.effect;

import android.content.Context;
import android.view.SurfaceView;

import com.bravimex.weathergo.ui.effect.weather.CloudEffect;
import com.bravimex.weathergo.ui.effect.weather.CloudFogEffect;
import com.bravimex.weathergo.ui.effect.weather.DustEffect;
import com.bravimex.weathergo.ui.effect.weather.EmptyEffect;
import com.bravimex.weathergo.ui.effect.weather.FogEffect;
import com.bravimex.weathergo.ui.effect.weather.HailstoneEffect;
import com.bravimex.weathergo.ui.effect.weather.IdleEffect;
import com.bravimex.weathergo.ui.effect.weather.LightSnowEffect;
import com.bravimex.weathergo.ui.effect.weather.NullEffect;
import com.bravimex.weathergo.ui.effect.weather.RainBoltEffect;
import com.bravimex.weathergo.ui.effect.weather.RainEffect;
import com.bravimex.weathergo.ui.effect.weather.RainEffect2;
import com.bravimex.weathergo.ui.effect.weather.RainSnowSplashEffect;
import com.bravimex.weathergo.ui.effect.weather.RainSnowEffect;
import com.bravimex.weathergo.ui.effect.weather.RainSnowEffect2;
import com.bravimex.weathergo.ui.effect.weather.RainSplashEffect;
import com.bravimex.weathergo.ui.effect.weather.RainSplashBoltEffect;
import com.bravimex.weathergo.ui.effect.weather.RippleRainEffect;
import com.bravimex.weathergo.ui.effect.weather.SmogEffect;
import com.bravimex.weathergo.ui.effect.weather.SnowEffect;
import com.bravimex.weathergo.ui.effect.weather.SnowHailEffect;
import com.bravimex.weathergo.ui.effect.weather.StarCloudEffect;
import com.bravimex.weathergo.ui.effect.weather.StarEffect;
import com.bravimex.weathergo.ui.effect.weather.SunEffect;
import com.bravimex.weathergo.ui.effect.weather.WeatherEffect;

public class EffectFactory {
	/**
	 * resolveIcon only ever returns 0, 1, 2, 3, 4, 7, 8, 12, 16, 18, 22 or 24, so icon codes such
	 * as 9, 10 or 13 can only reach createEffect from other callers.
	 */
	public static int resolveIcon(int weather, TimeOfDay timeOfDay) {
		int icon = 0;
		switch(weather) {
			case 1:
			case 2:
			case 3:
			case 5: {
				// Any non-Day value, including null, picks the night icon 2.
				icon = timeOfDay == TimeOfDay.Day? 1: 2;
				break;
			} 
			case 4:
			case 6: {
				// The day icon 3 maps to CloudEffect and the night icon 4 to StarCloudEffect.
				icon = timeOfDay == TimeOfDay.Day? 3: 4;
				break;
			} 
			case 7:
			case 8: {
				// A null timeOfDay leaves 0 here, while the ternary cases treat null as Night.
				if (TimeOfDay.Day == timeOfDay) {
					icon = 3;
				} else if (TimeOfDay.Night == timeOfDay) {
					icon = 4;
				}
				break;
			}
			case 11: {
				icon = 8;
				break;
			}
			case 12: 
			case 13:
			case 14:
			case 18:
			case 26:
			case 39:
			case 40: {
				// Weather codes 12–14, 18, 26, 39 and 40 all share the RainSplashEffect icon, with
				// no day or night split.
				icon = 12;
				break;
			} 
			case 15: 
			case 16:
			case 17: 
			case 41:
			case 42: {
				// Icon 22 gives RainSplashBoltEffect in createEffect.
				icon = 22;
				break;
			} 
			case 19: 
			case 20: 
			case 21:
			case 22:
			case 23:
			case 43: 
			case 44: {
				// Icon 18 gives LightSnowEffect.
				icon = 18;
				break;
			} 
			case 24:
			case 25: {
				icon = 7;
				break;
			}
			case 29: {
				icon = 16;
				break;
			}
			case 32: {
				icon = 24;
				break;
			}
			case 33:
			case 34:
			case 37: {
				icon = timeOfDay == TimeOfDay.Day ? 1 : 2;
				break;
			}
			case 35:
			case 36:
			case 38: {
				icon = timeOfDay == TimeOfDay.Day? 3: 4;
				break;
			}
			// Weather codes 9, 10, 27, 28, 30, 31 and anything outside 1–44 leave icon at 0.
			default:
		}
		return icon;
	}
	
	
	/**
	 * surfaceView must be non-null because its context is read before the switch; FogEffect and
	 * CloudFogEffect also receive the view itself.
	 */
	public static WeatherEffect createEffect(int weatherIcon, SurfaceView surfaceView) {
		WeatherEffect effect = null;
		Context context = surfaceView.getContext();
		switch (weatherIcon) {
			case 1: {
				effect = new SunEffect(context);
				break;
			}
			case 2: {
				effect = new StarEffect(context);
				break;
			}
			case 3: {
				effect = new CloudEffect(context);
				break;
			}
			case 4: {
				effect = new StarCloudEffect(context);
				break;
			}
			case 5: {
				effect = new DustEffect(context);
				break;
			}
			case 6: {
				effect = new FogEffect(context, surfaceView);
				break;
			}
			case 7: {
				effect = new HailstoneEffect(context);
				break;
			}
			case 8: {
				effect = new CloudFogEffect(context, surfaceView);
				break;
			}
			case 9: {
				effect = new RainSnowEffect(context);
				break;
			}
			case 10: {
				effect = new RainEffect(context);
				break;
			}
			case 11: {
				effect = new RippleRainEffect(context);
				break;
			}
			case 12: {
				effect = new RainSplashEffect(context);
				break;
			}
			case 13: {
				effect = new RainSnowEffect2(context);
				break;
			}
			case 14: {
				effect = new RainEffect2(context);
				break;
			}
			case 15: {
				effect = new SnowHailEffect(context);
				break;
			}
			case 16: {
				effect = new RainSnowSplashEffect(context);
				break;
			}
			case 17: {
				effect = new SnowEffect(context);
				break;
			}
			case 18: {
				effect = new LightSnowEffect(context);
				break;
			}
			case 19:
			{
				effect = new EmptyEffect(context);
				break;
			}
			case 20:{
				effect = new NullEffect(context);
				break;
			}
			case 21: {
				effect = new IdleEffect(context);
				break;
			}
			case 22: {
				effect = new RainSplashBoltEffect(context);
				break;
			}
			case 23: {
				effect = new RainBoltEffect(context);
				break;
			}
			case 24: {
				effect = new SmogEffect(context);
				break;
			}
		}
		// Null for any code outside 1–24, including the 0 that resolveIcon returns for unmapped
		// weather.
		return effect;
	}
}
