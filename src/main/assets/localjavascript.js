// Script of the offline coupon page (the [[js]] slot of coupon.html), run after the coupon markup.
// The markup arrives complete and needs no script of its own, so this one does nothing.
'use strict';
