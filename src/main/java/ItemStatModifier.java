/**
 * Takes the stat bonuses of equipped items back off the two characters' stats held in
 * menu.statusPanel. Each character has four equipment slots that store indices into
 * menu.alchemyPanel.inventory.itemNames. removeItemBonus finds which of the 21 listed item names
 * the slot's inventory name starts with and subtracts that item's fixed bonus. When a maximum HP
 * or MP falls below the current value, the current value is lowered to match. Items 0-6 always
 * change the first character's fields and items 7-13 the second's, while items 14-20 change
 * whichever character secondHero selects.
 */
public final class ItemStatModifier {

    /** Item names (21 items, indices 0-20). */
    private String[] itemNames = {
            "\u7cbe\u94a2\u5251", "\u70bd\u7130\u5251", "\u9f99\u6e0a\u5251", "\u9053\u670d", "\u7384\u94e0",
            "\u7fbd\u9cde\u8863", "\u6c89\u9f99\u5251", "\u9752\u7af9\u5f13", "\u94c1\u7fce\u5f13", "\u971c\u661f\u5f13",
            "\u9713\u88f3\u8863", "\u91d1\u4e1d\u7532", "\u9e7f\u9713\u8863", "\u73b2\u73d1\u5f13", "\u51dd\u78a7\u7389\u956f",
            "\u7389\u73b2\u73d1", "\u4e03\u661f\u51a0", "\u6597\u9b41\u51a0", "\u767d\u9e7f\u5dfe", "\u4e39\u971e\u5dfe",
            "\u767e\u8f9f\u73e0"
    };
    /**
     * Inventory indices of the first character's four equipped items; -1 marks an empty slot.
     */
    int[] firstHeroSlots = new int[4];
    /**
     * Same layout as firstHeroSlots, for the second character.
     */
    int[] secondHeroSlots = new int[4];
    public int selectedSlot = 0;
    public boolean showSecondHero;

    /**
     * Supplies the inventory names and the statusPanel whose stat fields removeItemBonus edits.
     */
    MenuScreen menu;

    // -----------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------

    /**
     * Initializes slot indices for the first and second hero's equipment.
     *
     * @param menu the owning MenuScreen
     */
    public ItemStatModifier(MenuScreen menu) {
        this.menu = menu;
        // Every slot starts empty. removeItemBonus uses the slot value directly as an array index,
        // so it must only be called for a slot that holds a real inventory index and not -1.
        for (int i = 0; i < 4; i++) {
            firstHeroSlots[i] = -1;
            secondHeroSlots[i] = -1;
        }
    }

    // -----------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------

    /**
     * Takes the stat bonus of the item in the given slot back off the character.
     * If a maximum drops below its current value, the current value is lowered to it.
     *
     * @param secondHero true for the second character's slots
     * @param slot      the equipment slot index (0-3)
     */
    public final void removeItemBonus(boolean secondHero, int slot) {
        // Index into itemNames of the equipped item, -1 if none matches
        int itemType = -1;
        // There is no break, so the scan keeps the last index whose name is a prefix of the
        // inventory entry; when two listed names both match, the higher index wins. An inventory
        // name with extra trailing text still matches its base name.
        for (int itemIndex = 0; itemIndex < itemNames.length; ++itemIndex) {
            if (secondHero) {
                if (this.menu.alchemyPanel.inventory.itemNames[this.secondHeroSlots[slot]].startsWith(itemNames[itemIndex])) {
                    itemType = itemIndex;
                }
            } else if (this.menu.alchemyPanel.inventory.itemNames[this.firstHeroSlots[slot]].startsWith(itemNames[itemIndex])) {
                itemType = itemIndex;
            }
        }

        // itemType selects one fixed bonus. A value of -1, where no listed name matched, reaches
        // default and changes nothing. Each case either returns or breaks to the end of the
        // method, so the two exits have the same effect.
        switch (itemType) {
            case 0:
                // Cases 0-6 always edit the first character's fields, even when secondHero is
                // true.
                this.menu.statusPanel.attack1 -= 6;
                return;
            case 1:
                this.menu.statusPanel.attack1 -= 15;
                return;
            case 2:
                this.menu.statusPanel.speed1--;
                this.menu.statusPanel.attack1 -= 25;
                this.menu.statusPanel.defense1 -= 20;
                return;
            case 3:
                this.menu.statusPanel.defense1 -= 15;
                this.menu.statusPanel.maxMp1 -= 20;
                // Clamps current MP to the new maximum. With maxMp1 100 and mp1 90, removing item
                // 3 leaves both at 80; with mp1 50, only the maximum changes.
                if (this.menu.statusPanel.maxMp1 < this.menu.statusPanel.mp1) {
                    this.menu.statusPanel.mp1 = this.menu.statusPanel.maxMp1;
                    return;
                }
                break;
            case 4:
                // Removing this item raises speed1 by one, which is the opposite sign from the
                // other speed changes in this switch.
                this.menu.statusPanel.speed1++;
                this.menu.statusPanel.defense1 -= 25;
                return;
            case 5:
                this.menu.statusPanel.speed1--;
                this.menu.statusPanel.defense1 -= 30;
                // Item 5 takes 300 off maxMp1. With maxMp1 400 and mp1 350, both values end at
                // 100.
                this.menu.statusPanel.maxMp1 -= 300;
                if (this.menu.statusPanel.maxMp1 < this.menu.statusPanel.mp1) {
                    this.menu.statusPanel.mp1 = this.menu.statusPanel.maxMp1;
                    return;
                }
                break;
            case 6:
                this.menu.statusPanel.speed1--;
                this.menu.statusPanel.defense1 -= 20;
                this.menu.statusPanel.attack1 -= 45;
                return;
            case 7:
                // Cases 7-13 always edit the second character's fields, whatever secondHero says.
                this.menu.statusPanel.attack2 -= 5;
                return;
            case 8:
                this.menu.statusPanel.attack2 -= 12;
                return;
            case 9:
                this.menu.statusPanel.attack2 -= 20;
                this.menu.statusPanel.maxHp2 -= 120;
                // Applies the same clamp to HP. With maxHp2 300 and hp2 250, removing item 9
                // leaves both at 180.
                if (this.menu.statusPanel.maxHp2 < this.menu.statusPanel.hp2) {
                    this.menu.statusPanel.hp2 = this.menu.statusPanel.maxHp2;
                    return;
                }
                break;
            case 10:
                this.menu.statusPanel.defense2 -= 12;
                this.menu.statusPanel.speed2--;
                return;
            case 11:
                this.menu.statusPanel.defense2 -= 22;
                this.menu.statusPanel.speed2--;
                return;
            case 12:
                this.menu.statusPanel.defense2 -= 25;
                this.menu.statusPanel.speed2--;
                this.menu.statusPanel.maxMp2 -= 150;
                if (this.menu.statusPanel.maxMp2 < this.menu.statusPanel.mp2) {
                    this.menu.statusPanel.mp2 = this.menu.statusPanel.maxMp2;
                    return;
                }
                break;
            case 13:
                this.menu.statusPanel.attack2 -= 44;
                this.menu.statusPanel.speed2--;
                return;
            case 14: {
                // From case 14 on, secondHero picks which character's fields change, and the two
                // branches mirror each other, including the clamp.
                if (secondHero) {
                    this.menu.statusPanel.maxHp2 -= 200;
                    if (this.menu.statusPanel.maxHp2 < this.menu.statusPanel.hp2) {
                        this.menu.statusPanel.hp2 = this.menu.statusPanel.maxHp2;
                        return;
                    }
                    break;
                }
                this.menu.statusPanel.maxHp1 -= 200;
                if (this.menu.statusPanel.maxHp1 < this.menu.statusPanel.hp1) {
                    this.menu.statusPanel.hp1 = this.menu.statusPanel.maxHp1;
                    return;
                }
                break;
            }
            case 15: {
                if (secondHero) {
                    this.menu.statusPanel.maxMp2 -= 100;
                    if (this.menu.statusPanel.maxMp2 < this.menu.statusPanel.mp2) {
                        this.menu.statusPanel.mp2 = this.menu.statusPanel.maxMp2;
                        return;
                    }
                    break;
                }
                this.menu.statusPanel.maxMp1 -= 100;
                if (this.menu.statusPanel.maxMp1 < this.menu.statusPanel.mp1) {
                    this.menu.statusPanel.mp1 = this.menu.statusPanel.maxMp1;
                    return;
                }
                break;
            }
            case 16:
                if (secondHero) {
                    this.menu.statusPanel.defense2 -= 6;
                    return;
                }
                this.menu.statusPanel.defense1 -= 6;
                return;
            case 17: {
                if (secondHero) {
                    this.menu.statusPanel.defense2 -= 10;
                    this.menu.statusPanel.attack2 -= 5;
                    return;
                }
                this.menu.statusPanel.defense1 -= 10;
                this.menu.statusPanel.attack1 -= 5;
                return;
            }
            case 18: {
                if (secondHero) {
                    this.menu.statusPanel.defense2 -= 12;
                    this.menu.statusPanel.maxHp2 -= 150;
                    if (this.menu.statusPanel.maxHp2 < this.menu.statusPanel.hp2) {
                        this.menu.statusPanel.hp2 = this.menu.statusPanel.maxHp2;
                        return;
                    }
                    break;
                }
                this.menu.statusPanel.defense1 -= 12;
                this.menu.statusPanel.maxHp1 -= 150;
                if (this.menu.statusPanel.maxHp1 < this.menu.statusPanel.hp1) {
                    this.menu.statusPanel.hp1 = this.menu.statusPanel.maxHp1;
                    return;
                }
                break;
            }
            case 19: {
                if (secondHero) {
                    this.menu.statusPanel.defense2 -= 16;
                    this.menu.statusPanel.maxMp2 -= 200;
                    if (this.menu.statusPanel.maxMp2 < this.menu.statusPanel.mp2) {
                        this.menu.statusPanel.mp2 = this.menu.statusPanel.maxMp2;
                        return;
                    }
                    break;
                }
                this.menu.statusPanel.defense1 -= 16;
                this.menu.statusPanel.maxMp1 -= 200;
                if (this.menu.statusPanel.maxMp1 < this.menu.statusPanel.mp1) {
                    this.menu.statusPanel.mp1 = this.menu.statusPanel.maxMp1;
                    return;
                }
                break;
            }
            case 20:
                if (secondHero) {
                    // This item lowers speed by two on either character; the first-character
                    // branch ends in break rather than return, which exits the method the same
                    // way.
                    this.menu.statusPanel.speed2 -= 2;
                    return;
                }
                this.menu.statusPanel.speed1 -= 2;
                break;
            default:
                return;
        }
    }
}
