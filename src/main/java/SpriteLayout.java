public final class SpriteLayout
{
	int[] groupOneX;
    int[] groupOneY;
    int[] groupOneW;
    int[] groupOneH;
	
	int[] groupTwoX;
    int[] groupTwoY;
    int[] groupTwoW;
    int[] groupTwoH;
	
	int[] groupThreeX;
    int[] groupThreeY;
    int[] groupThreeW;
    int[] groupThreeH;
	
	int[] groupFourX;
	int[] groupFourY;
	int[] groupFourW;
	int[] groupFourH;
	
	MapView source;
	
	public SpriteLayout(MapView source)
	{
		this.source = source;
		switch(source.mapId)
		{
			case 26:
			setGroupOne(		new int[]{69,60,20,110,5},	
								new int[]{124,114,71,153,23},
								new int[]{73,143,83,136,104}, 
								new int[]{70,140,80,128,101});
		
			setGroupTwo(		new int[]{54,20,21,5},	
								new int[]{120,38,156,23},
								new int[]{103,155,179,128}, 
								new int[]{106,158,180,131});
			
			setGroupThree(		new int[]{26,26,74,117,41},	
								new int[]{23,23,71,114,38},
								new int[]{104,161,83,143,184}, 
								new int[]{80,131,68,90,158});
								
			setGroupFour(		new int[]{119,149,59},	
								new int[]{124,154,62},
								new int[]{111,185,143}, 
								new int[]{70,112,105});
			break;
			case 31:
				setGroupOne(		new int[]{17,122,130,49},	
									new int[]{156,131,155,95},
									new int[]{75,164,175,115}, 
									new int[]{72,161,172,107});
					
				setGroupTwo(		new int[]{122,17,104,49},	
									new int[]{159,71,158,95},
									new int[]{85,197,197,101}, 
									new int[]{91,203,203,107});
									
				setGroupThree(		new int[]{24,74,97},	
									new int[]{18,68,92},
									new int[]{210,218,112}, 
									new int[]{61,200,102});
									
									
				setGroupFour(		new int[]{151,127,119,151,101,47},	
									new int[]{157,133,125,157,107,52},
									new int[]{89,170,159,204,215,112}, 
									new int[]{65,155,88,165,200,102});
			break;
			case 28:
			setGroupOne(		new int[]{19,4},	
								new int[]{106,23},
								new int[]{71,104}, 
								new int[]{68,101});

			setGroupTwo(		new int[]{3,20},	
								new int[]{23,154},
								new int[]{128,196}, 
								new int[]{134,202});
								
			setGroupThree(		new int[]{26,26},	
								new int[]{23,23},
								new int[]{104,201}, 
								new int[]{66,131});
								
			setGroupFour(		new int[]{98},	
								new int[]{103},
								new int[]{202}, 
								new int[]{53});
			break;
			case 30:
			setGroupOne(		new int[]{54,36},	
								new int[]{153,53},
								new int[]{119,163}, 
								new int[]{116,160});

			setGroupTwo(		new int[]{36,104},	
								new int[]{71,155},
								new int[]{197,197}, 
								new int[]{200,200});
								
			setGroupThree(		new int[]{40,74,56},	
								new int[]{37,71,53},
								new int[]{199,215,163}, 
								new int[]{150,200,120});
								
			setGroupFour(		new int[]{151,101},	
								new int[]{154,104},
								new int[]{199,215}, 
								new int[]{116,200});
			break;
			case 29:
			setGroupOne(		new int[]{19,122,74},	
								new int[]{77,156,125},
								new int[]{70,130,64}, 
								new int[]{67,127,61});

			setGroupTwo(		new int[]{138,18,104},	
								new int[]{153,71,142},
								new int[]{158,197,197}, 
								new int[]{161,200,200});
								
			setGroupThree(		new int[]{24,80,74},	
								new int[]{18,74,68},
								new int[]{201,70,215}, 
								new int[]{66,58,200});
								
		
			setGroupFour(		new int[]{119,134,151,101},	
								new int[]{125,141,157,107},
								new int[]{130,202,166,218}, 
								new int[]{58,161,126,200});
			
			break;
			case 27:
			setGroupOne(		new int[]{73,149},	
								new int[]{157,166},
								new int[]{73,106}, 
								new int[]{70,103});

			setGroupTwo(		new int[]{149,70},	
								new int[]{164,155},
								new int[]{128,194}, 
								new int[]{131,199});
								
			setGroupThree(		new int[]{78},	
								new int[]{75},
								new int[]{201}, 
								new int[]{52});
								
			setGroupFour(		new int[]{149,149},	
								new int[]{155,155},
								new int[]{103,202}, 
								new int[]{57,131});
			break;
			case 32:
			setGroupOne(		new int[]{53,19,35},	
								new int[]{144,37,56},
								new int[]{92,167,128}, 
								new int[]{89,164,125});

			setGroupTwo(		new int[]{59},	
								new int[]{142},
								new int[]{197}, 
								new int[]{200});
								
			setGroupThree(		new int[]{59,40,24},	
								new int[]{53,34,18},
								new int[]{128,167,219}, 
								new int[]{86,118,157});
								
			setGroupFour(		new int[]{135,56},	
								new int[]{141,62},
								new int[]{207,218}, 
								new int[]{87,200});
			break;
		}
	}
	private void setGroupOne(int[] X, int[] Y, int[] W, int[] H)
	{
		groupOneX = new int[X.length];
		groupOneY = new int[Y.length];
		groupOneW = new int[W.length];
		groupOneH = new int[H.length];
		for(int i=0; i < X.length; i++)
		{
			groupOneX[i] = X[i]+32;
			groupOneY[i] = Y[i]+32;
			groupOneW[i] = W[i]+50;
			groupOneH[i] = H[i]+50;
		}
	}
	
	private void setGroupTwo(int[] X, int[] Y, int[] W, int[] H)
	{
		groupTwoX = new int[X.length];
		groupTwoY = new int[Y.length];
		groupTwoW = new int[W.length];
		groupTwoH = new int[H.length];
		for(int i=0; i < X.length; i++)
		{
			groupTwoX[i] = X[i]+32;
			groupTwoY[i] = Y[i]+32;
			groupTwoW[i] = W[i]+50;
			groupTwoH[i] = H[i]+50;
		}
	}
	
	private void setGroupThree(int[] X, int[] Y, int[] W, int[] H)
	{
		groupThreeX = new int[X.length];
		groupThreeY = new int[Y.length];
		groupThreeW = new int[W.length];
		groupThreeH = new int[H.length];
		for(int i=0; i < X.length; i++)
		{
			groupThreeX[i] = X[i]+32;
			groupThreeY[i] = Y[i]+32;
			groupThreeW[i] = W[i]+50;
			groupThreeH[i] = H[i]+50;
		}
	}
	
	private void setGroupFour(int[] X, int[] Y, int[] W, int[] H)
	{
		groupFourX = new int[X.length];
		groupFourY = new int[Y.length];
		groupFourW = new int[W.length];
		groupFourH = new int[H.length];
		for(int i=0; i < X.length; i++)
		{
			groupFourX[i] = X[i]+32;
			groupFourY[i] = Y[i]+32;
			groupFourW[i] = W[i]+50;
			groupFourH[i] = H[i]+50;
		}
	}
}
