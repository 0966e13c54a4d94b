/*
 * Binds a fixed value to a one-argument setter so it can be called later as a no-argument action,
 * with option choosing the value.
 */
package app.ui2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.auth.PinEvent;
import app.vehicle.SortOrder;

public final class PreferenceSetter implements Function0 {
   public final int option;
   /**
    * Must accept the value type the option produces: strings for 0 to 3, 7, 8 and the default,
    * PinEvent for 4 to 6, Boolean for 9 and 10, SortOrder for 11 and 12.
    */
   public final Function1 setter;

   public PreferenceSetter(int option, Function1 setter) {
      this.option = option;
      this.setter = setter;
   }

   @Override
   public final Object invoke() {
      switch (this.option) {
         case 0:
            this.setter.invoke("https://obd.example/readers");
            return Unit.INSTANCE;
         case 1:
            this.setter.invoke("https://obd.example");
            return Unit.INSTANCE;
         case 2:
            // Options 2 and 3 pass the same strings as 7 and 8, so either pair sets the same
            // values.
            this.setter.invoke("en");
            return Unit.INSTANCE;
         case 3:
            this.setter.invoke("ar");
            return Unit.INSTANCE;
         case 4:
            this.setter.invoke(PinEvent.System);
            return Unit.INSTANCE;
         case 5:
            this.setter.invoke(PinEvent.Light);
            return Unit.INSTANCE;
         case 6:
            this.setter.invoke(PinEvent.Dark);
            return Unit.INSTANCE;
         case 7:
            this.setter.invoke("en");
            return Unit.INSTANCE;
         case 8:
            this.setter.invoke("ar");
            return Unit.INSTANCE;
         case 9:
            this.setter.invoke(true);
            return Unit.INSTANCE;
         case 10:
            this.setter.invoke(false);
            return Unit.INSTANCE;
         case 11:
            this.setter.invoke(SortOrder.Recent);
            return Unit.INSTANCE;
         case 12:
            this.setter.invoke(SortOrder.Name);
            return Unit.INSTANCE;
         default:
            // Any option outside 0 to 12 passes the empty string.
            this.setter.invoke("");
            return Unit.INSTANCE;
      }
   }
}
