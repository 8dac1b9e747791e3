package com.branonor.basic.functions.heating;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.gx.BPathGeom;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BFloat;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Calculates the path geometry of a heating curve from curvature, gradient,
 * set point and the value limits.
 */
@NiagaraType
@NiagaraProperties
({
  @NiagaraProperty(
    name = "out",
    type = "gx:PathGeom",
    defaultValue = "BPathGeom.DEFAULT",
    flags = 1
  ),

  @NiagaraProperty(
    name = "inValueMin",
    type = "BFloat",
    defaultValue = "BFloat.make(0)",
    flags = 8
  ),

  @NiagaraProperty(
    name = "inValueMax",
    type = "BFloat",
    defaultValue = "BFloat.make(0)",
    flags = 8
  ),

  @NiagaraProperty(
    name = "inCurvature",
    type = "BFloat",
    defaultValue = "BFloat.make(0)",
    flags = 8
  ),

  @NiagaraProperty(
    name = "inGradient",
    type = "BFloat",
    defaultValue = "BFloat.make(0)",
    flags = 8
  ),

  @NiagaraProperty(
    name = "inSetPoint",
    type = "BFloat",
    defaultValue = "BFloat.make(0)",
    flags = 8
  )
})
@NiagaraAction(
  name = "calculate"
)
public class BOasAniHC
  extends
    BOasBaseFunction
{
  //region Properties
  
  // <editor-fold defaultstate="collapsed" desc=" Property: out ">

  public static final Property out = newProperty(1, BPathGeom.DEFAULT, null);
  
  /**
   * Get the {@code out} property.
   * @see #out
   */
  public BPathGeom getOut() { return (BPathGeom)get(out); }
  
  /**
   * Set the {@code out} property.
   * @see #out
   */
  public void setOut(BPathGeom v) { set(out, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: inValueMin ">

  public static final Property inValueMin = newProperty(8, BFloat.make(0.0F).getFloat(), null);
  
  /**
   * Get the {@code inValueMin} property.
   * @see #inValueMin
   */
  public float getInValueMin() { return getFloat(inValueMin); }
  
  /**
   * Set the {@code inValueMin} property.
   * @see #inValueMin
   */
  public void setInValueMin(float v) { setFloat(inValueMin, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: inValueMax ">

  public static final Property inValueMax = newProperty(8, BFloat.make(0.0F).getFloat(), null);
  
  /**
   * Get the {@code inValueMax} property.
   * @see #inValueMax
   */
  public float getInValueMax() { return getFloat(inValueMax); }
  
  /**
   * Set the {@code inValueMax} property.
   * @see #inValueMax
   */
  public void setInValueMax(float v) { setFloat(inValueMax, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: inCurvature ">

  public static final Property inCurvature = newProperty(8, BFloat.make(0.0F).getFloat(), null);
  
  /**
   * Get the {@code inCurvature} property.
   * @see #inCurvature
   */
  public float getInCurvature() { return getFloat(inCurvature); }
  
  /**
   * Set the {@code inCurvature} property.
   * @see #inCurvature
   */
  public void setInCurvature(float v) { setFloat(inCurvature, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: inGradient ">

  public static final Property inGradient = newProperty(8, BFloat.make(0.0F).getFloat(), null);
  
  /**
   * Get the {@code inGradient} property.
   * @see #inGradient
   */
  public float getInGradient() { return getFloat(inGradient); }
  
  /**
   * Set the {@code inGradient} property.
   * @see #inGradient
   */
  public void setInGradient(float v) { setFloat(inGradient, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: inSetPoint ">

  public static final Property inSetPoint = newProperty(8, BFloat.make(0.0F).getFloat(), null);
  
  /**
   * Get the {@code inSetPoint} property.
   * @see #inSetPoint
   */
  public float getInSetPoint() { return getFloat(inSetPoint); }
  
  /**
   * Set the {@code inSetPoint} property.
   * @see #inSetPoint
   */
  public void setInSetPoint(float v) { setFloat(inSetPoint, v, null); }

  //</editor-fold>

  //</editor-fold>
  
  //region Actions
  
  // <editor-fold defaultstate="collapsed" desc=" Action: calculate ">

  public static final Action calculate = newAction(0, null);
  
  /**
   * Invoke the {@code calculate} action.
   * @see #calculate
   */
  public void calculate() { invoke(calculate, null, null); }

  //</editor-fold>
  
  //</editor-fold>
  
  //region Type 
  @Override 
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasAniHC.class);
  //</editor-fold>
  
  private static final int POSITION_STEP = 20;
  
  //Value range from -20 to +20
  private static double[] valueRange;
  
  // Fills valueRange with nine points 5 apart: index 0 is -20, index 4 is 0 and index 8 is +20.
  // The curve loop hard-codes indices 8 and 7, so any change to the count or spacing must be
  // matched there.
  static 
  { 
    valueRange = new double[9];
    for (int i=0; i<9; i++)
      valueRange[i] = i*5-20;
  }
  
  // Without a license the output is replaced by BPathGeom.NULL, so the last drawn curve is not
  // kept.
  @Override
  protected void handleUnlicensed()
  {
    setOut(BPathGeom.make(BPathGeom.NULL));
  }
  
  // Handler for the calculate action.
  public void doCalculate()
  {
    calculateCurve();    
  }
  
  private void calculateCurve()
  {
    double curvature = getInCurvature();
    double gradient = getInGradient();
    double setPoint = getInSetPoint();
    double vMax = getInValueMax();
    double vMin = getInValueMin();
    double[] temperature = new double[valueRange.length];
    double pos = POSITION_STEP*2;
    double factor;
    double alpha;

    StringBuilder hcPath = new StringBuilder("M");

    // Curvature selects one of three fixed factor/alpha pairs. The bounds 1.25 and 1.41 themselves
    // fall into the middle pair.
    if (curvature < 1.25)
    {
      factor = 1.44613;
      alpha = 0.9;
    }
    else if (curvature > 1.41)
    {
      factor = 3.02425;
      alpha = 0.7;
    }
    else
    {
      factor = 2.09128;
      alpha = 0.8;
    }

    for (int step = 0; step < valueRange.length; step++)
      temperature[step] = curveTemperature(valueRange[step], setPoint, alpha, gradient, factor, vMin, vMax);
    
    // Walks from index 8 (+20) down to index 0 (-20), so the +20 point is drawn at the leftmost x.
    // x runs 40, 60, ..., 200.
    for (int i=8; i > -1; i--)
    {
     // The path reads "M x,y L x,y x,y ...". One L before the second pair is enough, because later
     // pairs with no command letter continue as line segments.
     if (i == 7) 
      hcPath.append("L");
     
     // Uses 2 units of y per degree and puts 20 degrees at y 210, so hotter points sit higher. For
     // example, 20 gives 210 and 70 gives 110.
     hcPath.append(pos).append(",").append(210-(temperature[i]-20)*2).append(" ");
     pos = pos + POSITION_STEP;
    }
    
    setOut(BPathGeom.make(hcPath.toString()));
  }

  // Returns setPoint + gradient * factor * (setPoint - temperature)^alpha, clamped to [minValue,
  // maxValue]. Example: setPoint 20, temperature -10, alpha 0.8, gradient 1, factor 2.09128. Then
  // 30^0.8 is about 15.20, times factor about 31.78, so the result is about 51.78.
  private double curveTemperature(double temperature, double setPoint, double alpha, double gradient, double factor, double minValue, double maxValue)
  {
    temperature = setPoint - temperature;
    // The log of zero is -Infinity and of a negative number NaN. The tiny positive value makes the
    // power term near zero, so the result is about setPoint whenever temperature is at or above
    // setPoint.
    if (temperature <= 0)
      temperature = 0.000001;
    // Taking the log, scaling by alpha and taking exp together raise the difference to the power
    // alpha.
    temperature = Math.log(temperature);
    temperature = temperature * alpha;
    temperature = Math.exp(temperature);
    temperature = temperature * gradient;
    temperature = temperature * factor;
    temperature = temperature + setPoint;
    // Minimum is applied before maximum, so if minValue exceeds maxValue the result is always
    // maxValue. With both limits at their default 0, every point becomes 0 and the curve is a flat
    // line at y 250.
    if (temperature < minValue)
      temperature = minValue;
    if (temperature > maxValue)
      temperature = maxValue;
   return temperature;
  }
  
}
