package cmg.protocols.parlay.cs;

import cmg.util.FloatingNumber;

import java.math.BigDecimal;
import java.math.MathContext;

import org.telvivex.cs.TpAmount;
import org.telvivex.cs.TpVolume;

/**
 * A collection of util methods to handle Parlay charging information.
 */
public final class IpChargingUtil
{
   /**
    * Construct new instance.
    */
   private IpChargingUtil()
   {
   }

   /**
    * Converts amounts.
    * 
    * @param amount A double representation of a monetary amount.
    * @return amount A Parlay amount representation.
    */
   public static final TpAmount convertAmountFromDouble(double amount)
   {
      // The value is split into mantissa and exponent from its decimal form, keeping at most nine
      // significant digits so that the mantissa fits in an int.
      BigDecimal d = BigDecimal.valueOf(amount).round(new MathContext(9)).stripTrailingZeros();
      return new TpAmount(d.unscaledValue().intValue(), -d.scale());
   }

   /**
    * Converts amounts.
    * 
    * @param amount A Parlay amount representation.
    * @return A double representation of a monetary amount.
    */
   public static final double convertAmountToDouble(TpAmount amount)
   {
      // Number times ten to the Exponent, e.g. Number 1234 with Exponent -2 gives 12.34, subject
      // to double rounding.
      return amount.Number * Math.pow(10, amount.Exponent);
   }
   
   /**
    * Convert units
    * @param volumes The Parlay units to be converted.
    * @return An array of converted units.
    */
   public static final ChargingUnit[] convertUnits(TpVolume[] volumes)
   {
      // The output keeps the input's length and order. A null element throws NullPointerException.
      ChargingUnit[] units = new ChargingUnit[volumes.length];
      for (int i=0; i<volumes.length; i++)
      {
         units[i] = new ChargingUnit();
         units[i].type = volumes[i].Unit;
         units[i].amount = convertAmountToDouble(volumes[i].Amount);
      }
      return units;
   }
 
   /**
    * Convert units
    * @param units The units to be converted.
    * @return An array of converted Parlay units.
    */
   public static final TpVolume[] convertUnits(ChargingUnit[] units)
   {
      // The inverse mapping, subject to the digit limit in convertAmountFromDouble.
      TpVolume[] volumes = new TpVolume[units.length];
      for (int i=0; i<units.length; i++)
      {
         volumes[i] = new TpVolume(convertAmountFromDouble(units[i].amount), units[i].type);
      }
      return volumes;
   }
}
