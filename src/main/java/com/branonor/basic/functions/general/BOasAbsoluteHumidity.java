/*
 * Computes moist-air values from three inputs: relative humidity in percent, temperature in °C and
 * air pressure in bar. It writes nine results, among them saturated and actual vapor pressure,
 * absolute humidity, densities, dew point and enthalpy. Both started and changed check the license
 * first; if that check fails, handleUnlicensed zeroes every slot. Otherwise checkInputs clamps the
 * inputs and calculateHumidity runs the formula chain. Several formula methods read
 * inRelativeHumidity or inTemperature straight from the properties rather than from parameters, so
 * they depend on checkInputs having written any clamped value first. Each formula turns a NaN
 * result into 0.
 */
package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * This class is responsible for the humidity.
 */
@NiagaraType
@NiagaraProperties({
  // These min and max facets are separate from the limits checkInputs applies. For pressure, the
  // facet goes up to 100 bar while checkInputs clamps to 10.
  @NiagaraProperty(name = "inRelativeHumidity", type = "double", defaultValue = "0", flags = 10, facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent relative humidity\")"), @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "100") }),
  @NiagaraProperty(name = "inTemperature", type = "double", defaultValue = "0", flags = 10, facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"), @Facet(name = "BFacets.MIN", value = "-20"), @Facet(name = "BFacets.MAX", value = "100") }),
  @NiagaraProperty(name = "inAirPressure", type = "double", defaultValue = "1.013", flags = 10, facets = { @Facet(name = "BFacets.PRECISION", value = "3"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"bar\")"), @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "100") }),
  @NiagaraProperty(name = "outSaturatedVaporPressure", type = "double", defaultValue = "0.0", flags = 11, facets = { @Facet(name = "BFacets.PRECISION", value = "4"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"millibar\")") }),
  @NiagaraProperty(name = "outVaporPressure", type = "double", defaultValue = "0.0", flags = 11, facets = { @Facet(name = "BFacets.PRECISION", value = "4"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"millibar\")") }),
  @NiagaraProperty(name = "outAbsoluteHumidity", type = "double", defaultValue = "0.0", flags = 11, facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"grams of water per kilogram dry air\")")),
  @NiagaraProperty(name = "outAbsoluteHumidityPerCubicMeter", type = "double", defaultValue = "0.0", flags = 11, facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"grams per cubic meter\")")),
  @NiagaraProperty(name = "outVaporWeight", type = "double", defaultValue = "0.0", flags = 11, facets = { @Facet(name = "BFacets.PRECISION", value = "4"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"grams per cubic meter\")") }),
  @NiagaraProperty(name = "outAirWeight", type = "double", defaultValue = "0.0", flags = 11, facets = { @Facet(name = "BFacets.PRECISION", value = "4"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"kilograms per cubic meter\")") }),
  @NiagaraProperty(name = "outTotalWeight", type = "double", defaultValue = "0.0", flags = 11, facets = { @Facet(name = "BFacets.PRECISION", value = "4"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"kilograms per cubic meter\")") }),
  @NiagaraProperty(name = "outDewPoint", type = "double", defaultValue = "0.0", flags = 11, facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")")),
  @NiagaraProperty(name = "outEnthalpy", type = "double", defaultValue = "0.0", flags = 11, facets = { @Facet(name = "BFacets.PRECISION", value = "4"), @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"kilojoules per kilogram\")") })
})

public class BOasAbsoluteHumidity
       extends BOasBaseFunction
{
  
  // Clamp limits used by checkInputs: temperature from -20 to 100 °C, pressure from 0 to 10 bar
  // and relative humidity from 0 to 100 %.
  private static final double MIN_TEMPERATURE      = -20.0;
  private static final double MAX_TEMPERATURE      =  100.0;
  private static final double MIN_PRESSURE         =   0.0;
  private static final double MAX_PRESSURE         =  10.0;
  private static final double MIN_RELATIVE_HUMIDITY = 0.0;
  private static final double MAX_RELATIVE_HUMIDITY = 100.0;
  
  // Adding this to a °C value gives kelvin; for example, 20 °C becomes 293.15 K in the density and
  // per-cubic-meter formulas.
  private static final double CELSIUS_TO_KELVIN_CONVERSION = 273.15;    
  //cp = specific heat capacity of dry air (dimensionless)
  private static final double SPECIFIC_HEAT_CAPACITY_DRY_AIR = 1.001076176;
  //Rl = specific gas constant for dry air	(J/(kg.K))
  private static final double GAS_CONSTANT_DRY_AIR = 287.2;  
  //R* = universal gas constant (J/(kmol.K))
  private static final double UNIVERSAL_GAS_CONSTANT = 8314.3;
  //Mw = molar weight of water vapor (g/mol)
  private static final double MOLECULAR_WEIGHT_VAPOR = 18.016;
  
  //mbar --> bar
  private static final double UNIT_CONVERT_MBAR_TO_BAR = 0.001;
  //kg --> g
  private static final double UNIT_CONVERT_KG_TO_G = 1000;
  //percent to ratio
  private static final double PERCENT_TO_RATIO = 0.01;
  
  // Zeroes all three inputs and all nine outputs, so an unlicensed block shows no computed values.
  // This also replaces the default pressure of 1.013 bar with 0.
  @Override
  protected void handleUnlicensed() {
    setInTemperature(0.0);
    setInRelativeHumidity(0.0);
    setInAirPressure(0.0);
    
    setOutSaturatedVaporPressure(0.0);
    setOutVaporPressure(0.0);
    setOutAbsoluteHumidity(0.0);
    setOutAbsoluteHumidityPerCubicMeter(0.0);
    setOutEnthalpy(0.0);
    setOutVaporWeight(0.0);
    setOutAirWeight(0.0);
    setOutDewPoint(0.0);
    setOutTotalWeight(0.0);
  }

  // Returns early unless the component is running. When licensed, it clamps and computes at once,
  // so the outputs hold valid values before any input changes.
  @Override
  public void started() throws Exception {
    if (!isRunning()) return;
    if (!isLicensed())
    {
      handleUnlicensed();
      return;
    }
    checkInputs();
    calculateHumidity(getInTemperature(), getInAirPressure());
  }
  
  // Runs on every property change, including the outputs that calculateHumidity writes. Only the
  // three inputs start a recalculation, so writing the outputs does not recompute again. The
  // license check runs on every call, so an unlicensed block is zeroed again on any change.
  @Override
  public void changed(Property property, Context context) {
    if(!isLicensed()) {
      handleUnlicensed();
      return;
    }
    if(property.equals(inTemperature) ||
       property.equals(inAirPressure) ||
       property.equals(inRelativeHumidity)) {
      checkInputs();
      calculateHumidity(getInTemperature(), getInAirPressure());
    }
  }    
  
  // The three values are read into locals before any setter runs, so each later comparison uses
  // the value seen on entry. For NaN, the first check writes the minimum, and the comparisons
  // after it are false for NaN, so that minimum stays. For example, a temperature of 120 °C is
  // written back as 100, and -30 °C as -20.
  public void checkInputs() {
    Double temp = getInTemperature();
    Double airPressure = getInAirPressure();
    Double relativeHumidity = getInRelativeHumidity();
    
    if (temp == null || Double.isNaN(temp))
      setInTemperature(MIN_TEMPERATURE);
    if (temp.doubleValue() < MIN_TEMPERATURE)
      setInTemperature(MIN_TEMPERATURE);
    if (temp.doubleValue() > MAX_TEMPERATURE)
      setInTemperature(MAX_TEMPERATURE);
    
    // A pressure below 0 becomes 0 and one above 10 bar becomes 10; the default 1.013 passes
    // unchanged.
    if (airPressure == null || Double.isNaN(airPressure))
      setInAirPressure(MIN_PRESSURE);
    if (airPressure.doubleValue() < MIN_PRESSURE)
      setInAirPressure(MIN_PRESSURE);
    if (airPressure.doubleValue() > MAX_PRESSURE)
      setInAirPressure(MAX_PRESSURE);
    
    // A relative humidity outside 0 to 100 is pulled to the nearer limit, so the log in
    // calculateDewPoint never sees a negative ratio.
    if (relativeHumidity == null || Double.isNaN(relativeHumidity))
      setInRelativeHumidity(MIN_RELATIVE_HUMIDITY);
    if (relativeHumidity.doubleValue() < MIN_RELATIVE_HUMIDITY)
      setInRelativeHumidity(MIN_RELATIVE_HUMIDITY);
    if (relativeHumidity.doubleValue() > MAX_RELATIVE_HUMIDITY)
      setInRelativeHumidity(MAX_RELATIVE_HUMIDITY);
  }
  
  // Saturated vapor pressure feeds absolute humidity, vapor pressure, dry-air density and vapor
  // weight. Vapor pressure feeds the per-cubic-meter humidity, and absolute humidity feeds
  // enthalpy. Dry-air density and vapor weight add up to air weight. Temperature and pressure
  // arrive as arguments, while relative humidity is read from its property, so both callers pass
  // the current property values.
  public void calculateHumidity(double temperature, double pressure) {
    double saturatedVaporPressure = calculateSaturatedVaporPressure(temperature);
    double absoluteHumidity = calculateAbsoluteHumidity(saturatedVaporPressure, pressure);
    double vaporPressure = calculateVaporPressure(saturatedVaporPressure);
    double absoluteHumidityPerCubicMeter = calculateAbsoluteHumidity_gPERm3(vaporPressure);
    double enthalpy = calculateEnthalpy(temperature, absoluteHumidity);
    double dryAirDensity = calculateDryAirDensity(temperature, pressure, saturatedVaporPressure);
    double vaporWeight = calculateVaporWeight(temperature, saturatedVaporPressure);
    double airWeight = calculateAirWeight(dryAirDensity, vaporWeight);
    setOutSaturatedVaporPressure(saturatedVaporPressure);
    setOutVaporPressure(vaporPressure);
    // Absolute humidity is computed in kg/kg and scaled by 1000 to suit the g/kg output unit, and
    // vapor weight likewise goes from kg/m³ to g/m³. airWeight was computed from the unscaled
    // kg/m³ vapor weight.
    setOutAbsoluteHumidity(absoluteHumidity * UNIT_CONVERT_KG_TO_G);
    setOutAbsoluteHumidityPerCubicMeter(absoluteHumidityPerCubicMeter);
    setOutEnthalpy(enthalpy);
    setOutVaporWeight(vaporWeight * UNIT_CONVERT_KG_TO_G);
    setOutAirWeight(airWeight);
    // The dew point reads relative humidity from the property, which checkInputs has already
    // clamped.
    setOutDewPoint(calculateDewPoint(temperature, getInRelativeHumidity()));
    // airWeight already holds dry air plus vapor.
    setOutTotalWeight(airWeight);
  }
  
  // With g = ln(RH/100) + m·T/(Tn+T), the dew point is Tn·g/(m − g). At 20 °C and 50 %, g ≈
  // −0.6931 + 1.3393 = 0.6462, which gives 243.12·0.6462/16.974 ≈ 9.26 °C. The float literals and
  // the float cast limit the result to float precision. At 0 % the log is negative infinity, the
  // quotient is NaN, and 0 is returned.
  public double calculateDewPoint(double temperature, double relativeHumidity) {
    double m = 17.62f;
    double Tn = 243.12f;
    double result = (float)(Tn * ((Math.log(relativeHumidity * PERCENT_TO_RATIO) +
                    ((m * temperature)/(Tn + temperature))) /
                    (m - (Math.log(relativeHumidity * PERCENT_TO_RATIO) +
            	    ((m * temperature)/(Tn + temperature))))));
    if(Double.isNaN(result))
      result = 0;
    return result;
  }
  
  // Returns mbar as 6.1078·10^(a·T/(b+T)), using a = 7.6 and b = 240.7 below 0 °C, and a = 7.5 and
  // b = 237.3 from 0 °C up. At 20 °C the exponent is 150/257.3 ≈ 0.583, which gives about 23.38
  // mbar.
  public double calculateSaturatedVaporPressure(double temperature)
  {
    double result = 0;
    //e0 = saturated vapor pressure (mbar)
    if(temperature < 0)
      result = (6.1078 * Math.pow(10, (7.6 * temperature) / (240.7 + temperature)));
    else
      result = (6.1078 * Math.pow(10, (7.5 * temperature) / (237.3 + temperature)));
    if (Double.isNaN(result))
      result = 0;
    return result;
  }
  
  // Scales the saturated pressure by the relative humidity as a ratio; 50 % of 23.38 mbar gives
  // about 11.69 mbar.
  public double calculateVaporPressure(double saturatedVaporPressure)
  {
    double relativeHumidity = getInRelativeHumidity();
    double result = ((relativeHumidity * PERCENT_TO_RATIO) * saturatedVaporPressure);
    if(Double.isNaN(result))
      result = 0;
    return result;
  }

  // Computes 0.622·φ·e/(p − φ·e), with e converted from mbar to bar to match p. At 20 °C, 50 % and
  // 1.013 bar, φ·e = 0.011691 bar and the result is 0.007272/1.001309 ≈ 0.00726 kg/kg, which is
  // 7.26 g/kg once scaled.
  public double calculateAbsoluteHumidity(double saturatedVaporPressure, double pressure)
  {
    //abs. humidity in kg/kg
    double relativeHumidity = getInRelativeHumidity() * PERCENT_TO_RATIO;
    double result = (0.622 * relativeHumidity * (saturatedVaporPressure * UNIT_CONVERT_MBAR_TO_BAR)) / (pressure -
                       (relativeHumidity * (saturatedVaporPressure * UNIT_CONVERT_MBAR_TO_BAR)));
    if(Double.isNaN(result))
      result = 0;
    return result;
  }  
  
  // Reads the temperature property rather than a parameter. The factor 1e5 is 100 (mbar to Pa)
  // times 1000 (kg to g). With the 11.69 mbar vapor pressure at 20 °C it gives about 8.64 g/m³.
  public double calculateAbsoluteHumidity_gPERm3(double vaporPressure)
  {
    //abs. humidity in g/m*3
    double temperatureInKelvin = (getInTemperature() + CELSIUS_TO_KELVIN_CONVERSION);
    double result = (Math.pow(10, 5) * MOLECULAR_WEIGHT_VAPOR) / UNIVERSAL_GAS_CONSTANT * vaporPressure / temperatureInKelvin;
    if(Double.isNaN(result))
      result = 0;
    return result;
  }  
  
  // Takes the dry-air partial pressure p − φ·e in bar, multiplies it by 1e5 to get pascals, and
  // divides by Rl and by T in kelvin; the result is then multiplied by
  // SPECIFIC_HEAT_CAPACITY_DRY_AIR. For 1.013 bar at 20 °C and 50 %: 100130.9 Pa / 287.2 / 293.15
  // × 1.001076 ≈ 1.1906 kg/m³.
  public double calculateDryAirDensity(double temperature, double pressure, double saturatedVaporPressure)
  {
    //density of dry air in kg/m*3
    double relativeHumidity = getInRelativeHumidity();
    double normedPressure = pressure - (relativeHumidity * PERCENT_TO_RATIO) * (saturatedVaporPressure * UNIT_CONVERT_MBAR_TO_BAR);
    double temperatureInKelvin = (temperature + CELSIUS_TO_KELVIN_CONVERSION);
    double result = (1.0E5 * SPECIFIC_HEAT_CAPACITY_DRY_AIR * (normedPressure / GAS_CONSTANT_DRY_AIR / temperatureInKelvin));
    if (Double.isNaN(result))
      result = 0;
    return result;
  }  
  
  // Divides φ·e in pascals by Rw and by T in kelvin. For example, 1169.1 Pa / 461.1 / 293.15 ≈
  // 0.00865 kg/m³, which is shown as about 8.65 g/m³ after scaling.
  public double calculateVaporWeight(double temperature, double saturatedVaporPressure)
  {
    //weight of water vapor in kg/m*3
    //Rw = 461.1 = spec. gas constant for water vapor (J/(kg.K))
    double relativeHumidity = getInRelativeHumidity();
    double result = (1.0E5 * relativeHumidity * PERCENT_TO_RATIO * ( saturatedVaporPressure * UNIT_CONVERT_MBAR_TO_BAR ) / 461.1 / (CELSIUS_TO_KELVIN_CONVERSION + temperature));
    if (Double.isNaN(result))
      result = 0;
    return result;
  }  
         
  // Adds both densities in kg/m³; for example, 1.1906 + 0.0086 ≈ 1.199 kg/m³.
  public double calculateAirWeight(double dryAirDensity, double vaporDensity)
  {
    //total weight of air in kg/m*3
    double result = (dryAirDensity + vaporDensity);
    if (Double.isNaN(result))
      result = 0;
    return result;
  }  
  
  // Computes 1.006·T + x·(1.86·T + 2500), with x in kg/kg. At 20 °C with x = 0.00726, this is
  // 20.12 + 0.00726·2537.2 ≈ 38.54 kJ/kg.
  public double calculateEnthalpy(double temperature, double absoluteHumidity)
  {
    //enthalpy in kJ/kg
    double result = (1.006 * temperature + ( absoluteHumidity * (1.86 * temperature + 2500)));
    if (Double.isNaN(result))
      result = 0;
    return result;
  }

  // Each slot pairs a static Property, built with the same default and facets as its annotation
  // entry, with a typed getter and setter. The setters pass a null context, and setting an input
  // reaches changed, which recomputes.
  public static final Property inRelativeHumidity = newProperty(10, 0.0, BFacets.make(BFacets.make(BFacets.make("units", BUnit.getUnit("percent relative humidity")), BFacets.make("min", 0)), BFacets.make("max", 100))); //%rel
  public double getInRelativeHumidity() { return getDouble(inRelativeHumidity); }
  public void setInRelativeHumidity(double v) { setDouble(inRelativeHumidity, v, null); }

  public static final Property inTemperature = newProperty(10, 0.0, BFacets.make(BFacets.make(BFacets.make("units", BUnit.getUnit("celsius")), BFacets.make("min", -20)), BFacets.make("max", 100))); //deg C
  public double getInTemperature() { return getDouble(inTemperature); }
  public void setInTemperature(double v) { setDouble(inTemperature, v, null); }

  // With the default of 1.013 bar, a new block computes against standard sea-level pressure until
  // an input is linked.
  public static final Property inAirPressure = newProperty(10, 1.013, BFacets.make(BFacets.make(BFacets.make(BFacets.make("precision", 3), BFacets.make("units", BUnit.getUnit("bar"))), BFacets.make("min", 0)), BFacets.make("max", 100)));
  public double getInAirPressure() { return getDouble(inAirPressure); }
  public void setInAirPressure(double v) { setDouble(inAirPressure, v, null); }
  
  public static final Property outSaturatedVaporPressure = newProperty(11, 0.0, BFacets.make(BFacets.make("precision", 4), BFacets.make("units", BUnit.getUnit("millibar"))));
  public double getOutSaturatedVaporPressure() { return getDouble(outSaturatedVaporPressure); }
  public void setOutSaturatedVaporPressure(double v) { setDouble(outSaturatedVaporPressure, v, null); }
  
  public static final Property outVaporPressure = newProperty(11, 0.0, BFacets.make(BFacets.make("precision", 4), BFacets.make("units", BUnit.getUnit("millibar"))));
  public double getOutVaporPressure() { return getDouble(outVaporPressure); }
  public void setOutVaporPressure(double v) { setDouble(outVaporPressure, v, null); }  
  
  public static final Property outAbsoluteHumidity = newProperty(11, 0.0, BFacets.make("units", BUnit.getUnit("grams of water per kilogram dry air")));
  public double getOutAbsoluteHumidity() { return getDouble(outAbsoluteHumidity); }
  public void setOutAbsoluteHumidity(double v) { setDouble(outAbsoluteHumidity, v, null); }
  
  public static final Property outAbsoluteHumidityPerCubicMeter = newProperty(11, 0.0, BFacets.make("units", BUnit.getUnit("grams per cubic meter")));
  public double getOutAbsoluteHumidityPerCubicMeter() { return getDouble(outAbsoluteHumidityPerCubicMeter); }
  public void setOutAbsoluteHumidityPerCubicMeter(double v) { setDouble(outAbsoluteHumidityPerCubicMeter, v, null); }
  
  public static final Property outVaporWeight = newProperty(11, 0.0, BFacets.make(BFacets.make("precision", 4), BFacets.make("units", BUnit.getUnit("grams per cubic meter"))));
  public double getOutVaporWeight() { return getDouble(outVaporWeight); }
  public void setOutVaporWeight(double v) { setDouble(outVaporWeight, v, null); }  
  
  public static final Property outAirWeight = newProperty(11, 0.0, BFacets.make(BFacets.make("precision", 4), BFacets.make("units", BUnit.getUnit("kilograms per cubic meter"))));
  public double getOutAirWeight() { return getDouble(outAirWeight); }
  public void setOutAirWeight(double v) { setDouble(outAirWeight, v, null); }  
  
  public static final Property outTotalWeight = newProperty(11, 0.0, BFacets.make(BFacets.make("precision", 4), BFacets.make("units", BUnit.getUnit("kilograms per cubic meter"))));
  public double getOutTotalWeight() { return getDouble(outTotalWeight); }
  public void setOutTotalWeight(double v) { setDouble(outTotalWeight, v, null); }
  
  public static final Property outDewPoint = newProperty(11, 0.0, BFacets.make("units", BUnit.getUnit("celsius")));
  public double getOutDewPoint() { return getDouble(outDewPoint); }
  public void setOutDewPoint(double v) { setDouble(outDewPoint, v, null); }
  
  public static final Property outEnthalpy = newProperty(11, 0.0, BFacets.make(BFacets.make("precision", 4), BFacets.make("units", BUnit.getUnit("kilojoules per kilogram"))));
  public double getOutEnthalpy() { return getDouble(outEnthalpy); }
  public void setOutEnthalpy(double v) { setDouble(outEnthalpy, v, null); }
  
  // getType returns the Type registered below, shared by every instance.
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasAbsoluteHumidity.class);
}
