/*
 * Turns the target application rate, ground speed and active nozzle count into a pressure or flow
 * setpoint for the sender, and into rate, pressure, output and liquid reports for the output
 * listener. The path depends on the variant in the configuration singleton and on pressureMode:
 * pressure paths use a nozzle table whose first column is pressure and second is per-nozzle flow,
 * interpolated in either direction, while flow variants start from the sensor flow.
 * setSectionCount must run before setSectionStates, which sums per-section nozzle values and then
 * recomputes outputs and liquid.
 */
package unnamed;

import android.util.Log;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.espwifi.BSCVariants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class SectionRateHandler extends BaseRateHandler
{
	public String tag = "SectionBSCAppRateHandler";
	/**
	 * Per-nozzle flow per minute from the last pressure-path update; -1 until then, and
	 * updateLiquid waits for it or sensorFlow.
	 */
	public float flowPerMinute = -1.0f;
	public long lastUpdateTime = -1;
	/**
	 * Set directly or as the sum of nozzleFlows for active sections; -1 or 0 makes
	 * computeTimeForFlow return 0.
	 */
	public int nozzleCount = -1;
	public List<Integer> nozzleFlows;
	public float applicationRate = -1;
	public boolean enabled = false;
	/**
	 * Negative test values mean no override; updateOutputs then uses speed and applicationRate.
	 */
	public double testSpeed = -1;
	public double testApprate = -1;
	public double rateCorrection = 1.0; 	// Az ezzel skalazott terulethez igazitja a meroflowt illetve a szabalyozoflowt

	/**
	 * Static, so shared by every handler; the pressureMode 2 setpoint sent is capped at it.
	 */
	public static double maxPressure = 7.0;

	// 1 = pressure control, 2 = normal mode
	public int pressureMode = 2;

	public float sensorFlow = -1;

	public float measuredPressure;

	public float liquidAmount = 0;

	public double speed = 0.0d;

	public boolean manualMode = false;
	public float lastPressureSent = 0.0f;

	/**
	 * protocolHandler is built for the protocol read here, while the methods read the system
	 * protocol again on each call.
	 */
	public int protocol = ProtocolHandler.getSystemProtocol();
	public ProtocolHandler protocolHandler = new ProtocolHandler(protocol);	

	public SectionRateHandler()
	{
		if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS
				|| BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW
				|| BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX)
		{
			applicationRate = BSCConfigurationSingleton.getInstance().getScaleA();
		}

		double areaPercentage = BSCConfigurationSingleton.getInstance().getScaleB();

		// Quadratic in the configured area percentage; for 1 it gives -0.0771 + 0.6458 + 0.4320 =
		// 1.0007.
		rateCorrection = -0.0771 * areaPercentage * areaPercentage + 0.6458 * areaPercentage + 0.4320;
	}

	public final void computeFlow(double apprate, double speedValue)
	{
		// In manual mode no flow is sent and liquidAmount is kept.
		if (manualMode)
			return;

		if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW
				|| BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX)
		{
			double rateFactor = BSCConfigurationSingleton.getInstance().getRateFactor();
			// Total flow for all active nozzles: speed 8, rate 200, rate factor 0.5 (area 50) and
			// 10 nozzles give 8*200*50/60000*10 = 13.33.
			float flow = (float) (speedValue * apprate * (rateFactor * 100) / 60000 * nozzleCount);

			if (ProtocolHandler.getSystemProtocol() == 2
					|| ProtocolHandler.getSystemProtocol() == 4)
			{
				protocolHandler.sendTar(apprate);			
			}
			else
				sendFlowValue(flow);

			liquidAmount = flow;
		}
	}

	public final void applyRate(float apprate)
	{
		// Works from the applicationRate field, which callers change first; the parameter is not
		// read. Saving it as scaleA lets the constructor and reloadRate read it back.
		if (output != null)
			output.onTargetRateChanged(applicationRate);
		BSCConfigurationSingleton.getInstance().setScaleA(applicationRate);
		computeFlow(applicationRate, speed);
	}

	@Override
	public void decreaseRate()
	{
		// Steps down by 1 only from above 1, so 1.5 can still drop to 0.5.
		if (applicationRate > 1.0f)
		{
			applicationRate--;
			applyRate(applicationRate);
			updateOutputs();
		}
	}

	@Override
	public void decreasePressure()
	{
		// delayA is the pressure setpoint in pressureMode 1; steps of 0.1 stop at 0 here and at
		// 7.0 in increasePressure.
		if (BSCConfigurationSingleton.getInstance().getDelayA() < 0.1f)
			BSCConfigurationSingleton.getInstance().setDelayA(0.0f);
		else
			BSCConfigurationSingleton.getInstance().setDelayA(BSCConfigurationSingleton.getInstance().getDelayA() - 0.1f);

		updateOutputs();
	}

	@Override
	public void increaseRate()
	{
		applicationRate++;
		applyRate(applicationRate);
		updateOutputs();
	}

	@Override
	public void increasePressure()
	{
		if (BSCConfigurationSingleton.getInstance().getDelayA() > maxPressure - 0.1f)
			BSCConfigurationSingleton.getInstance().setDelayA(7.0f);
		else
			BSCConfigurationSingleton.getInstance().setDelayA(BSCConfigurationSingleton.getInstance().getDelayA() + 0.1f);
		updateOutputs();
	}

	@Override
	public void setSpeed(double speed)
	{
		this.speed = speed;
	}

	@Override
	public void recalculate()
	{
		updateOutputs();
		updateLiquid();
	}

	@Override
	public void setSensorFlow(float flow)
	{
		sensorFlow = flow;
		updateLiquid();
	}

	@Override
	public void setPressure(float pressure)
	{
		if (output != null)
			output.onAppRateChanged(pressure);
	}

	public final float computeTimeForFlow(float r, double speed)
	{
		if (nozzleCount > 0 && enabled)
		{
			float time = 0;

			double rateFactor = BSCConfigurationSingleton.getInstance().getRateFactor();
			double area = rateFactor * 100;
			double[][] nozzleTable = BSCConfigurationSingleton.getInstance().getNozzle().getPoints();

			double x1 = 0, y1 = 0, x2 = -1, y2 = 0;

			// The lower point is the last row with pressure at most r, or (0,0) below the table;
			// extrapolating above it needs at least two rows.
			for (int i = 0; i < nozzleTable.length; i++)
			{
				if (nozzleTable[i][0] <= r)
				{
					x1 = nozzleTable[i][0];
					y1 = nozzleTable[i][1];
				}

				// Only the first row above r becomes the upper point, and a row equal to r is the
				// lower point.
				if (x2 < 0)
					if (nozzleTable[i][0] > r)
					{
						x2 = nozzleTable[i][0];
						y2 = nozzleTable[i][1];
					}
			}

			double flow;

			if (x2 < 0)
			{
				// above the table: continue with the slope of the last segment
				flow = (nozzleTable[nozzleTable.length - 1][1] - nozzleTable[nozzleTable.length - 2][1])
						/ (nozzleTable[nozzleTable.length - 1][0] - nozzleTable[nozzleTable.length - 2][0]) * (r - x1) + y1;
			}
			else
			{
				// Rows (1,0.8),(2,1.2),(3,1.5) and r 2.5 give flow 1.35; at speed 8 and area 50
				// that is 1.35*60000/400 = 202.5, then divided by rateCorrection.
				flow = (y2 - y1) / (x2 - x1) * (r - x1) + y1;
			}

			// A speed of 0 gives an infinite float rather than an exception.
			time = (float) ((flow * 60000) / (speed * area));
			return (float) (time / rateCorrection);
		}
		else
			return 0.0f;
	}

	public final void updateLiquid()
	{
		long atm = System.currentTimeMillis();

		// The first call only records the time; the time is stored on every call, so disabled
		// periods are never counted later.
		if (lastUpdateTime > -1 && (flowPerMinute > -1 || sensorFlow > -1) && enabled)
		{
			float liquid = 0;

			if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PLUS
					|| BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS)
			{
				float timeDiff = (float) (atm - lastUpdateTime) / 1000.0f / 60.0f;

				// Example: 30000 ms is 0.5 min, so 1.2 per nozzle per minute on 10 nozzles gives
				// 6.
				liquid = flowPerMinute * nozzleCount * timeDiff;

				Log.i(tag, "timeDiff: " + String.format("%.3f", timeDiff) + " ;lpmin:" + String.format("%.3f", flowPerMinute) + " ;nozzleNumber:" + Integer.toString(nozzleCount) + " ;liquid:" + String.format("%.3f", liquid));
			}
			else if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW
					|| BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX)
			{
				liquid = ((float) (atm - lastUpdateTime) / 1000.0f / 60.0f) * sensorFlow;
			}

			if (output != null)
			{
				output.onLiquidLevelChanged(liquid);
			}
		}

		lastUpdateTime = atm;
	}

	@Override
	public void setMeasuredPressure(float pressure)
	{
		measuredPressure = pressure;		
		updateLiquid();		
	}

	public final void updateOutputs()
	{
		float val = measuredPressure;

		double rateFactor = BSCConfigurationSingleton.getInstance().getRateFactor();
		double areaM = rateFactor * 100;

		if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PLUS
				|| (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS && pressureMode == 1))
		{
			// Measured pressure becomes the current application rate through the nozzle table; the
			// variable named pressure holds that rate.
			float pressure = computeTimeForFlow(val, speed);

			if (pressure < 0)
				pressure = 0;

			float pressurev = 0;

			// Only pressureMode 1 sends delayA; for BSC_PLUS in mode 2 pressurev stays 0.
			if (pressureMode == 1)
			{				
				pressurev = BSCConfigurationSingleton.getInstance().getDelayA();

				Log.i(tag, "measured pressure: " + String.format("%.3f", measuredPressure) + " ; set pressure:" + String.format("%.3f", pressurev));

				if (ProtocolHandler.getSystemProtocol() != 2
						&& ProtocolHandler.getSystemProtocol() != 4)
					sendPressureValue(pressurev);
			}

			if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS && pressureMode == 1)
			{
				// The target rate is read back from the setpoint pressure; liquidAmount changes
				// only when an output is attached.
				float apprate = computeTimeForFlow(pressurev, speed);

				if (apprate < 0)
					apprate = 0;
				if (output != null)
				{					
					output.onTargetRateChanged(apprate);

					// liquidAmount meghatarozasa
					liquidAmount = (float) (apprate * speed * (rateFactor * 100) / 60000);
				}
			}


			if (output != null)
			{
				if (ProtocolHandler.getSystemProtocol() != 2
						&& ProtocolHandler.getSystemProtocol() != 4)
					output.onAppRateChanged(pressure);
				output.onPressureChanged(measuredPressure, pressurev);

				flowPerMinute = (float) (pressure * speed * (rateFactor * 100) / 60000);
				output.onOutputChanged(flowPerMinute * nozzleCount, liquidAmount * nozzleCount);
			}

			// Repeated so flowPerMinute is current for updateLiquid with no output attached.
			flowPerMinute = (float) (pressure * speed * (BSCConfigurationSingleton.getInstance().getRateFactor() * 100) / 60000);

		}
		else if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS 
				&& pressureMode == 2)
		{
			// A test rate replaces applicationRate before scaling, and a test speed overwrites the
			// speed field itself.
			double apprate = (testApprate < 0 ? applicationRate : testApprate) * rateCorrection;

			Log.i(tag, "apprate: " + String.format("%.3f", apprate) + " ; testApprate:" + String.format("%.3f", testApprate) + " ; applicationRate:" + String.format("%.3f", applicationRate));

			if (!(testSpeed < 0))
				speed = testSpeed;

			Log.i(tag, "currentSpeedValue: " + String.format("%.3f", speed) + " ; testSpeed:" + String.format("%.3f", testSpeed));

			double nozzleFlow = apprate * speed * areaM / 60000;
			double[][] nozzleTable = BSCConfigurationSingleton.getInstance().getNozzle().getPoints();

			// look up the pressure that gives the required nozzle flow
			double x1 = 0, y1 = 0, x2 = 0, y2 = -1;

			for (int i = 0; i < nozzleTable.length; i++)
			{
				// Inverse lookup on the flow column: lower row is the last with flow below target,
				// upper the first above; a row equal to the target is used for neither.
				if (nozzleTable[i][1] < nozzleFlow)
				{
					x1 = nozzleTable[i][0];
					y1 = nozzleTable[i][1];
				}

				if (y2 < 0 && nozzleTable[i][1] > nozzleFlow)
				{
					x2 = nozzleTable[i][0];
					y2 = nozzleTable[i][1];
				}
			}

			double setPressure;

			if (y2 < 0)
			{
				setPressure = (nozzleTable[nozzleTable.length - 1][0] - nozzleTable[nozzleTable.length - 2][0])
						/ (nozzleTable[nozzleTable.length - 1][1] - nozzleTable[nozzleTable.length - 2][1]) * (nozzleFlow - y1) + x1;
			}
			else
			{
				// Rows (1,0.8),(2,1.2),(3,1.5) and target 1.35 give (3-2)/(1.5-1.2)*0.15+2 = 2.5.
				setPressure = (x2 - x1) / (y2 - y1) * (nozzleFlow - y1) + x1;
			}

			float pressurev = (float) setPressure;

			Log.i(tag, "measured pressure: " + String.format("%.3f", measuredPressure) + " ; set pressure:" + String.format("%.3f", setPressure));

			// Only the value sent is capped; pressurev keeps the uncapped result for
			// onPressureChanged.
			if (setPressure > maxPressure)
				setPressure = maxPressure;

			if (ProtocolHandler.getSystemProtocol() != 2
					&& ProtocolHandler.getSystemProtocol() != 4)
				sendPressureValue((float) setPressure);

			float pressure = computeTimeForFlow(val, speed);
			if (pressure < 0)
				pressure = 0;

			flowPerMinute = (float) (pressure * speed * areaM / 60000);
			liquidAmount = (float) (applicationRate * speed * areaM / 60000);

			if (output != null)
			{
				if (ProtocolHandler.getSystemProtocol() != 2 
						&& ProtocolHandler.getSystemProtocol() != 4)
					output.onAppRateChanged(pressure);
				output.onOutputChanged(flowPerMinute * nozzleCount, liquidAmount * nozzleCount);
				output.onPressureChanged(measuredPressure, pressurev);
			}
		}
		else if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW
				|| BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX)
		{
			if (!(testSpeed < 0))
				speed = testSpeed;
			// Actual rate from the sensor: flow per nozzle turned back into rate per area, the
			// inverse of computeFlow.
			float flow = (float) (sensorFlow / nozzleCount * 60000.0 / (speed * areaM));

			if (output != null)
			{
				if (ProtocolHandler.getSystemProtocol() != 2 
						&& ProtocolHandler.getSystemProtocol() != 4)
					output.onAppRateChanged(flow);
				output.onPressureChanged(val, 0);
			}

			double ar = applicationRate;
			if (!(testApprate < 0))
				ar = testApprate;

			computeFlow(ar, speed);

			if (output != null)
			{
				// Not multiplied by nozzleCount, since sensorFlow and computeFlow's liquidAmount
				// already cover all nozzles.
				output.onOutputChanged(sensorFlow, liquidAmount);
			}
		}
	}

	public final void sendFlowValue(float value)
	{
		if (sender != null)
		{
			// Values below 0.1 go out as 0.02; 13.33 becomes SFV01333, and the flag is true when
			// it moved over 2.5 from the last value sent.
			if (value < 0.1)
				value = 0.02f;

			boolean res = false;
			if (Math.abs(lastFlowSent - value) > 2.5f)
				res = true;
			lastFlowSent = value;
			sender.onFlowMessage("SFV" + String.format("%05d", (int)(value * 100)), res);
		}
	}

	public float lastFlowSent = 0.0f;

	public final void sendPressureValue(float value)
	{
		if (sender != null)
		{
			// Below 0.17 becomes 0.165, sent truncated as SPV0016; 3.0 gives SPV0300, and the flag
			// marks a change over 0.5.
			if (value < 0.17)
				value = 0.165f;

			boolean res = false;
			if (Math.abs(lastPressureSent - value) > 0.5f)
				res = true;

			lastPressureSent = value;
			sender.onPressureMessage("SPV" + String.format("%04d", (int)(value * 100)), res);
		}
	}

	@Override
	public void setSectionCount(int sectionCount)
	{
		String sectionString = BSCConfigurationSingleton.getInstance().getSectionString();
		double rateFactor = BSCConfigurationSingleton.getInstance().getRateFactor();

		rateFactor = new BigDecimal(rateFactor).setScale(3, RoundingMode.HALF_UP).doubleValue();

		String[] split = sectionString.split("_");
		nozzleFlows = new ArrayList<Integer>();

		for (int i = 0; i < sectionCount; i++)
		{
			nozzleFlows.add(0);
		}

		// One entry per section from the underscore-separated string: with rate factor 0.25,
		// 500_750 gives 0.5/0.25 = 2 and 0.75/0.25 = 3; there must be at least sectionCount parts.
		for (int i = 0; i < sectionCount; i++)
		{
			Double dd = GeneralCalculations.getDouble(split[i]) / 1000.0;
			nozzleFlows.set(i, (int) (dd / rateFactor));
		}
	}

	public void setManualMode(boolean manual)
	{
		manualMode = manual;
	}

	@Override
	public void setPressureMode(int mode)
	{
		pressureMode = mode;
	}

	@Override
	public void setSectionStates(int[] values)
	{
		nozzleCount = 0;
		// States [1,0] over flows [2,3] give 2, or 5 with inverted sections; values may not be
		// longer than nozzleFlows.
		for (int i = 0; i < values.length; i++)
			if (values[i] == 1
					|| BSCConfigurationSingleton.getInstance().isInvertSections())
				nozzleCount += nozzleFlows.get(i);

		updateOutputs();
		updateLiquid();
	}

	@Override
	public void setEnabled(boolean enable)
	{
		enabled = enable;
	}

	@Override
	public void setNozzleCount(int nozzleCount)
	{
		this.nozzleCount = nozzleCount;
	}

	@Override
	public void setTestValues(double speed, double apprate)
	{
		testSpeed = speed;
		testApprate = apprate;
	}

	@Override
	public void setApplicationRate(float apprate)
	{
		applicationRate = apprate;
		if (output != null)
			output.onTargetRateChanged(applicationRate);			
		// Sends the target on each call without the protocol check used elsewhere, and scaleA is
		// not updated.
		protocolHandler.sendTar(applicationRate);
	}

	@Override
	public void reloadRate() {
		if (BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS
				|| BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW
				|| BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX)
		{
			applicationRate = BSCConfigurationSingleton.getInstance().getScaleA();
			protocolHandler.sendTar(applicationRate);
		}		
	}
}
