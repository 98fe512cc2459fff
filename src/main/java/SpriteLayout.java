/**
 * Builds collision wall tables for four movement directions, chosen by map id in the constructor.
 * Ids 26 to 32 each have a table, and any other id leaves every array null. Each setter copies
 * four parallel arrays, adding 32 to x and 50 to y to turn map coordinates into screen
 * coordinates, so index i across a direction's four arrays is one wall rectangle. The setters take
 * their bound arrays in different orders, and the call sites follow those orders.
 */
public final class SpriteLayout
{
	/**
	 * Walls checked when moving up, stored as screen-space bounds; index i across the four arrays
	 * is one wall.
	 */
	int[] upMinX;
    int[] upMaxX;
    int[] upMaxY;
    int[] upMinY;
	
	int[] downMinX;
    int[] downMaxX;
    int[] downMinY;
    int[] downMaxY;
	
	int[] leftMaxX;
    int[] leftMinX;
    int[] leftMaxY;
    int[] leftMinY;
	
	int[] rightMinX;
	int[] rightMaxX;
	int[] rightMaxY;
	int[] rightMinY;
	
	/**
	 * The source map whose mapId chose the tables.
	 */
	MapView map;
	
	public SpriteLayout(MapView source)
	{
		this.map = source;
		// For map 26, the first up wall spans map x 69 to 124 and y 70 to 73, which is stored as
		// screen x 101 to 156 and y 120 to 123.
		switch(source.mapId)
		{
			case 26:
			setUpWalls(		new int[]{69,60,20,110,5},	
								new int[]{124,114,71,153,23},
								new int[]{73,143,83,136,104}, 
								new int[]{70,140,80,128,101});
		
			setDownWalls(		new int[]{54,20,21,5},	
								new int[]{120,38,156,23},
								new int[]{103,155,179,128}, 
								new int[]{106,158,180,131});
			
			setLeftWalls(		new int[]{26,26,74,117,41},	
								new int[]{23,23,71,114,38},
								new int[]{104,161,83,143,184}, 
								new int[]{80,131,68,90,158});
								
			setRightWalls(		new int[]{119,149,59},	
								new int[]{124,154,62},
								new int[]{111,185,143}, 
								new int[]{70,112,105});
			break;
			// Map 31 has six right walls, the most of any map here.
			case 31:
				setUpWalls(		new int[]{17,122,130,49},	
									new int[]{156,131,155,95},
									new int[]{75,164,175,115}, 
									new int[]{72,161,172,107});
					
				setDownWalls(		new int[]{122,17,104,49},	
									new int[]{159,71,158,95},
									new int[]{85,197,197,101}, 
									new int[]{91,203,203,107});
									
				setLeftWalls(		new int[]{24,74,97},	
									new int[]{18,68,92},
									new int[]{210,218,112}, 
									new int[]{61,200,102});
									
									
				setRightWalls(		new int[]{151,127,119,151,101,47},	
									new int[]{157,133,125,157,107,52},
									new int[]{89,170,159,204,215,112}, 
									new int[]{65,155,88,165,200,102});
			break;
			// Map 28 has a single right wall, so its right arrays hold one element each.
			case 28:
			setUpWalls(		new int[]{19,4},	
								new int[]{106,23},
								new int[]{71,104}, 
								new int[]{68,101});

			setDownWalls(		new int[]{3,20},	
								new int[]{23,154},
								new int[]{128,196}, 
								new int[]{134,202});
								
			setLeftWalls(		new int[]{26,26},	
								new int[]{23,23},
								new int[]{104,201}, 
								new int[]{66,131});
								
			setRightWalls(		new int[]{98},	
								new int[]{103},
								new int[]{202}, 
								new int[]{53});
			break;
			case 30:
			setUpWalls(		new int[]{54,36},	
								new int[]{153,53},
								new int[]{119,163}, 
								new int[]{116,160});

			setDownWalls(		new int[]{36,104},	
								new int[]{71,155},
								new int[]{197,197}, 
								new int[]{200,200});
								
			setLeftWalls(		new int[]{40,74,56},	
								new int[]{37,71,53},
								new int[]{199,215,163}, 
								new int[]{150,200,120});
								
			setRightWalls(		new int[]{151,101},	
								new int[]{154,104},
								new int[]{199,215}, 
								new int[]{116,200});
			break;
			case 29:
			setUpWalls(		new int[]{19,122,74},	
								new int[]{77,156,125},
								new int[]{70,130,64}, 
								new int[]{67,127,61});

			setDownWalls(		new int[]{138,18,104},	
								new int[]{153,71,142},
								new int[]{158,197,197}, 
								new int[]{161,200,200});
								
			setLeftWalls(		new int[]{24,80,74},	
								new int[]{18,74,68},
								new int[]{201,70,215}, 
								new int[]{66,58,200});
								
		
			setRightWalls(		new int[]{119,134,151,101},	
								new int[]{125,141,157,107},
								new int[]{130,202,166,218}, 
								new int[]{58,161,126,200});
			
			break;
			case 27:
			setUpWalls(		new int[]{73,149},	
								new int[]{157,166},
								new int[]{73,106}, 
								new int[]{70,103});

			setDownWalls(		new int[]{149,70},	
								new int[]{164,155},
								new int[]{128,194}, 
								new int[]{131,199});
								
			setLeftWalls(		new int[]{78},	
								new int[]{75},
								new int[]{201}, 
								new int[]{52});
								
			setRightWalls(		new int[]{149,149},	
								new int[]{155,155},
								new int[]{103,202}, 
								new int[]{57,131});
			break;
			case 32:
			setUpWalls(		new int[]{53,19,35},	
								new int[]{144,37,56},
								new int[]{92,167,128}, 
								new int[]{89,164,125});

			setDownWalls(		new int[]{59},	
								new int[]{142},
								new int[]{197}, 
								new int[]{200});
								
			setLeftWalls(		new int[]{59,40,24},	
								new int[]{53,34,18},
								new int[]{128,167,219}, 
								new int[]{86,118,157});
								
			setRightWalls(		new int[]{135,56},	
								new int[]{141,62},
								new int[]{207,218}, 
								new int[]{87,200});
			break;
		}
	}
	/**
	 * The order is minX, maxX, maxY, minY. The loop runs over minX.length, so the other arrays
	 * must be at least that long.
	 */
	private void setUpWalls(int[] minX, int[] maxX, int[] maxY, int[] minY)
	{
		upMinX = new int[minX.length];
		upMaxX = new int[maxX.length];
		upMaxY = new int[maxY.length];
		upMinY = new int[minY.length];
		for(int i=0; i < minX.length; i++)
		{
			upMinX[i] = minX[i]+32;
			upMaxX[i] = maxX[i]+32;
			upMaxY[i] = maxY[i]+50;
			upMinY[i] = minY[i]+50;
		}
	}
	
	/**
	 * Unlike the up walls, minY comes before maxY here.
	 */
	private void setDownWalls(int[] minX, int[] maxX, int[] minY, int[] maxY)
	{
		downMinX = new int[minX.length];
		downMaxX = new int[maxX.length];
		downMinY = new int[minY.length];
		downMaxY = new int[maxY.length];
		for(int i=0; i < minX.length; i++)
		{
			downMinX[i] = minX[i]+32;
			downMaxX[i] = maxX[i]+32;
			downMinY[i] = minY[i]+50;
			downMaxY[i] = maxY[i]+50;
		}
	}
	
	/**
	 * The order is maxX, minX, maxY, minY. Map 27's left wall (78, 75, 201, 52) is stored as maxX
	 * 110, minX 107, maxY 251 and minY 102.
	 */
	private void setLeftWalls(int[] maxX, int[] minX, int[] maxY, int[] minY)
	{
		leftMaxX = new int[maxX.length];
		leftMinX = new int[minX.length];
		leftMaxY = new int[maxY.length];
		leftMinY = new int[minY.length];
		for(int i=0; i < maxX.length; i++)
		{
			leftMaxX[i] = maxX[i]+32;
			leftMinX[i] = minX[i]+32;
			leftMaxY[i] = maxY[i]+50;
			leftMinY[i] = minY[i]+50;
		}
	}
	
	/**
	 * Same order as setUpWalls: minX, maxX, maxY, minY.
	 */
	private void setRightWalls(int[] minX, int[] maxX, int[] maxY, int[] minY)
	{
		rightMinX = new int[minX.length];
		rightMaxX = new int[maxX.length];
		rightMaxY = new int[maxY.length];
		rightMinY = new int[minY.length];
		for(int i=0; i < minX.length; i++)
		{
			rightMinX[i] = minX[i]+32;
			rightMaxX[i] = maxX[i]+32;
			rightMaxY[i] = maxY[i]+50;
			rightMinY[i] = minY[i]+50;
		}
	}
}
