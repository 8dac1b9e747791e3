/*
 * Checks the plant-mode and load-balancer enums. make takes an ordinal or an exact tag and throws
 * IllegalArgumentException for anything outside its range. The two plant-mode enums convert into
 * each other, and each mode's BACnet ordinal is one above its plain ordinal.
 */
package com.branonor.basic.functions.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EnumsTest {

	@Test
	void plantModesConvertToAndFromBacnetShiftedByOne() {
		assertSame(BOasPlantModeBacnet.aus, BPlantModeEnum.aus.convertToBacnet());
		assertSame(BOasPlantModeBacnet.feuerueberwachung, BPlantModeEnum.feuerueberwachung.convertToBacnet());
		assertSame(BPlantModeEnum.optimumStart, BOasPlantModeBacnet.optimumStart.convertFromBacnet());
		assertSame(BPlantModeEnum.feuerueberwachung, BOasPlantModeBacnet.feuerueberwachung.convertFromBacnet());
		// undefined0 also converts to aus, the same mode that aus's own BACnet entry stands for.
		assertSame(BPlantModeEnum.aus, BOasPlantModeBacnet.undefined0.convertFromBacnet());
	}

	@Test
	void enumsAreMadeByOrdinalAndByTag() {
		// Ordinal 21 here and ordinal 22 in the BACnet enum name the same mode, one apart.
		assertSame(BPlantModeEnum.luefterstoerung, BPlantModeEnum.make(21));
		assertSame(BPlantModeEnum.undefined7, BPlantModeEnum.make("undefined7"));
		assertSame(BOasPlantModeBacnet.luefterstoerung, BOasPlantModeBacnet.make(22));
		assertSame(BOasPlantModeBacnet.nachtkuehlbetrieb, BOasPlantModeBacnet.make("nachtkuehlbetrieb"));
		assertSame(BOasAltitudeEnum.thousand, BOasAltitudeEnum.make(5));
		assertSame(BOasAltitudeEnum.undefined, BOasAltitudeEnum.make("undefined"));
		assertSame(BLoadBalancerChangeEnum.onMsc, BLoadBalancerChangeEnum.make(2));
		assertSame(BLoadBalancerChangeEnum.onError, BLoadBalancerChangeEnum.make("onError"));
		// Priority ordinals that make accepts start above 0: 2 is Leading, and 0 is refused below.
		assertSame(BLoadBalancerPriorityEnum.Leading, BLoadBalancerPriorityEnum.make(2));
		assertSame(BLoadBalancerPriorityEnum.Following1, BLoadBalancerPriorityEnum.make("Following1"));
	}

	@Test
	void anOrdinalOrTagOutsideTheRangeIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> BPlantModeEnum.make(31));
		assertThrows(IllegalArgumentException.class, () -> BOasAltitudeEnum.make(52));
		assertThrows(IllegalArgumentException.class, () -> BLoadBalancerPriorityEnum.make(0));
		// Tags are matched with case, so leading and AUS are refused while Leading and aus exist.
		assertThrows(IllegalArgumentException.class, () -> BLoadBalancerPriorityEnum.make("leading"));
		assertThrows(IllegalArgumentException.class, () -> BOasPlantModeBacnet.make("AUS"));
	}

	@Test
	void loadBalancerEnumsShowTheirTags() {
		// With a null context, the display tags are the raw tags.
		assertEquals("onMsc", BLoadBalancerChangeEnum.onMsc.getDisplayTag(null));
		assertEquals("Following3", BLoadBalancerPriorityEnum.Following3.getDisplayTag(null));
	}
}
