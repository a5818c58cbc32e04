// Stand-in for the phone's rule on implicit service intents (the push service's REGISTER/UNREGISTER): Android
// refuses them only for apps that target Lollipop (21) or later, and the game targets 10; Robolectric's
// ContextImpl always refuses them. Listed in robolectric.properties.
package host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServices extends ShadowContextImpl
{
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service)
	{
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
